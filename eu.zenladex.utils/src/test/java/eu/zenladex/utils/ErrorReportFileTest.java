/*
 * Switches on full error reporting by system property before the tests call ErrorReport, drives
 * each kind of report plus native library and property warnings, then reads the standalone log
 * back to check that every message reached it.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * With -Dreport=true and no platform, reports go to ErrorReport-standalone.log in the working
 * directory; extensive reporting also traces native library loads.
 */
public class ErrorReportFileTest {
	private static final File LOG = new File("ErrorReport-standalone.log");

	static {
		// Deleting any earlier log means the session header found later comes from this run.
		LOG.delete();
		System.setProperty("report", "true");
		System.setProperty("report.extensive", "true");
	}

	@AfterClass
	public static void removeLog() {
		// Leaves no log in the working directory after the class.
		LOG.delete();
	}

	@Test
	public void reportsGoToTheStandaloneLog() throws IOException {
		assertTrue(ErrorReport.isEnabled() && ErrorReport.isEnabledExtensive());
		ErrorReport.report("plain message");
		ErrorReport.reportWithStack("stacked message");
		ErrorReport.log("logged line");
		try {
			// reportAndThrow writes the message and then throws the given exception, whose message
			// the catch checks.
			ErrorReport.reportAndThrow("thrown message", new IllegalStateException("boom"));
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
		NativeLibraries.loaded("libX", ErrorReportFileTest.class);
		// The second load of libX is what writes the "Double load" line.
		NativeLibraries.loaded("libX", ErrorReportFileTest.class, true);
		System.setProperty("some.int", "seven");
		System.setProperty("some.float", "1.5");
		// "seven" is not an int, so the default 7 comes back and a warning is logged.
		assertEquals(7, Property.get("some.int", 7));
		// 1.5 lies past the given limits and comes back as 1.
		assertEquals(1f, Property.get("some.float", 0f, 0.5f, 1f), 0f);

		String log = Files.toString(LOG, Charsets.UTF_8);
		assertTrue(log, log.contains("Starting a new session"));
		assertTrue(log, log.contains("From eu.zenladex.utils.ErrorReportFileTest.reportsGoToTheStandaloneLog"));
		for (String s : new String[] { "plain message", "stacked message", ": logged line", "thrown message",
				"IllegalStateException: boom", "Double load of library \"libX\"", "Cannot use some.int property" })
			assertTrue(s, log.contains(s));
	}
}
