/*
 * Turns on tracing through system properties for a package list naming this class, captures
 * System.err in a buffer, and checks which callers trace, what a trace line holds, and the Testing
 * stream capture.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Debug tracing restricted to a package list, and the Testing output-capture harness, with
 * -Dtesting=true and Testing loaded before Debug.
 */
public class DebugTest {
	private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

	static {
		// Runs before any test and before Debug is first used, so the redirected System.err and
		// the properties are already in place.
		System.setErr(new PrintStream(ERR, true));
		System.setProperty("testing", "true");
		System.setProperty("debug", "other.pkg - eu.zenladex.utils.DebugTest#");
		Testing.isEnabled();
	}

	static class Other {
		static boolean enabled() {
			// Asked from Other, the check concerns that nested class, which the test expects to be
			// off.
			return Debug.isEnabled();
		}
	}

	@Test
	public void tracesListedClassesAndCapturesStreams() {
		assertTrue(Testing.isEnabled() && Debug.isEnabled());
		Debug.trace("p", new int[] { 1, 2 });
		// The trace names the calling method with its source file and line, and prints the int
		// array by its elements.
		assertTrue(ERR.toString(), ERR.toString().contains("DebugTest.tracesListedClassesAndCapturesStreams(DebugTest.java:")
				&& ERR.toString().contains("): Parameters: p, [1, 2]"));

		Testing.captureSystemStreams();
		System.out.println("out line");
		Testing.expectOutput("out line");
		System.err.println("err line");
		Testing.expectError("err line");
		assertEquals(Testing.getExpectedOutput(), Testing.getOutput());
		assertEquals(Testing.getExpectedError(), Testing.getError());
		// Restores the streams so the other test's trace still lands in ERR, whichever test runs
		// first.
		Testing.resetSystemStreams();
	}

	@Test
	public void emptyPackageEntriesMatchNothingAndTraceFullTakesAnyObject() {
		assertFalse(Other.enabled());
		Debug.traceFull(1, null, "x");
		// A null argument is printed as <null>.
		assertTrue(ERR.toString(), ERR.toString().contains("Parameters: 1, <null>, x"));
	}
}
