package eu.zenladex.hosted;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.felix.atomos.Atomos;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;

/**
 * Starts Equinox as the platform runs the bundles: Apache Felix Atomos in class-path mode installs every bundle
 * of the test class path (the project's modules as jars, this module's test jar) and starts them all.
 */
final class Hosted {
	/** The platform's install area, under target/. */
	static final File INSTALL_AREA = new File("target/install").getAbsoluteFile();

	private Hosted() {
	}

	/**
	 * Starts the framework once per test JVM, with the calling thread as the display thread. The serialization
	 * registry takes in the bundles that start after it on the display thread, as events that reach it
	 * asynchronously: the display runs them, as the platform's event loop would, until the framework's own STARTED
	 * event, which comes after them, has arrived.
	 */
	static void start() throws Exception {
		// Created on the calling thread before the framework starts, so this thread is the display
		// thread the bundles post to.
		final Display display = Display.getDefault();
		final Framework framework = Atomos.newAtomos().newFramework(ImmutableMap.of(
				Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				"osgi.install.area", INSTALL_AREA.toURI().toString()));
		framework.init();
		final AtomicBoolean started = new AtomicBoolean();
		// Added between init and start, so the STARTED event cannot fire before the listener
		// exists.
		framework.getBundleContext().addFrameworkListener(e -> {
			if (e.getType() == FrameworkEvent.STARTED) {
				started.set(true);
			}
		});
		framework.start();
		// Pumps the display instead of blocking. The registry's events run on this thread, and
		// STARTED arrives only after them. It sleeps only when nothing was dispatched.
		while (!started.get()) {
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}
}
