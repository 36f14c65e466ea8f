package eu.zenladex.hosted;

import com.google.common.collect.ImmutableMap;

import java.io.File;

import org.apache.felix.atomos.Atomos;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;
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
	 * Starts the framework once per test JVM. The display is made first, on the calling thread, which is then the
	 * display thread the serialization registry scans the bundles on.
	 */
	static Framework start() throws Exception {
		Display.getDefault();
		final Framework framework = Atomos.newAtomos().newFramework(ImmutableMap.of(
				Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				"osgi.install.area", INSTALL_AREA.toURI().toString()));
		framework.start();
		return framework;
	}
}
