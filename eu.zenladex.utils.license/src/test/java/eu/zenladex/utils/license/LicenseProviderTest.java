/*
 * Checks that LicenseProvider's instance and static getters throw LicenseException, that
 * exploreLibrary answers false and that listFeatures is empty. It also checks that Logger writes
 * each message to standard output or standard error, with a prefix chosen by its mode.
 */
package eu.zenladex.utils.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import eu.zenladex.utils.exceptions.LicenseException;
import eu.zenladex.utils.license.internal.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Without the native licence library nxJVUtils every licence call refuses; the logger
 * prints by mode.
 */
public class LicenseProviderTest {

	@Test
	public void everyLicenceCallRefusesWithoutTheNativeLibrary() {
		LicenseProvider provider = new LicenseProvider("master", "1.0");
		LicenseException e = assertThrows(LicenseException.class, provider::getReadOnlyLicense);
		assertEquals("Unable to complete required operation: internal consistence error", e.getMessage());
		assertThrows(LicenseException.class, provider::getFullLicense);
		// The static overload refuses as well, even when given null.
		assertThrows(LicenseException.class, () -> LicenseProvider.getFullLicense(null));
		assertFalse(LicenseProvider.exploreLibrary("master"));
		assertTrue(LicenseProvider.listFeatures().isEmpty());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void loggerPrintsByMode() {
		// The real streams are kept so that the finally block restores them even if a send throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			Logger logger = new Logger();
			logger.sendMessage("a", ILicLogger.INFO | ILicLogger.CBACK);
			logger.sendMessage("b", ILicLogger.WARN | ILicLogger.BLOCK);
			logger.sendMessage("c", ILicLogger.ERROR);
			// A bare mode of 3 is expected on standard output with the INFO prefix.
			logger.sendMessage("d", 3);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// %n gives the platform line separator that ends each captured line.
		assertEquals(String.format("INFO:  a%nINFO:  d%n"), o.toString());
		assertEquals(String.format("WARN:  b%nERROR: c%n"), e.toString());
	}
}
