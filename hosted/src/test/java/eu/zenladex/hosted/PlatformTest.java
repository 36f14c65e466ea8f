package eu.zenladex.hosted;

import static org.junit.Assert.assertEquals;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.PlatformUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running platform and the install folder, as the framework gives them.
 */
public class PlatformTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		Hosted.start();
	}

	@Test
	public void runningPlatformAndInstallDir() throws Exception {
		// the code knows Windows and Linux on x86 and x86_64; elsewhere (aarch64) its answer is "Unknown platform"
		final String expected = "amd64".equals(System.getProperty("os.arch")) ? "Linux (64-bit)" : "Unknown platform";
		assertEquals(expected, PlatformUtils.getRunningPlatform());
		// The install dir comes from the "osgi.install.area" that Hosted passes, so both must be
		// the same absolute File.
		assertEquals(Hosted.INSTALL_AREA, JavaUtils.getInstallDir());
	}
}
