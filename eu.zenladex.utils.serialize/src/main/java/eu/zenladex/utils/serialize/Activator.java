/*
 * Ties the serialization registry to the OSGi bundle life cycle, passing the bundle to
 * SerializableRegistry on start and the bundle context on stop.
 */
package eu.zenladex.utils.serialize;

import eu.zenladex.utils.serialize.internal.SerializableRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		SerializableRegistry.start(context.getBundle());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// Stop receives the whole context, while start received only the bundle taken from it.
		SerializableRegistry.stop(context);
	}
}
