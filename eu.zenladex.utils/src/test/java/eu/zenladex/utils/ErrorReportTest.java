package eu.zenladex.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * With reporting off and no platform, ErrorReport writes to System.err through its
 * {@link OutputStreamDelegate}, which must never close System.err.
 */
public class ErrorReportTest {

	@Test
	public void writesToSystemErrWithoutClosingIt() {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			// With reporting off, the message itself is not written; only the banner and the
			// session header are.
			ErrorReport.report("not enabled");
			// Printing after the report shows the delegate left System.err open, since the text
			// must end with it.
			System.err.print("still open");
		} finally {
			// Restored in finally, so that a failure cannot leave later tests writing into the
			// capture.
			System.setErr(err);
		}
		String text = captured.toString();
		assertTrue(text, text.contains("*** Reporting Errors to System error ***"));
		assertTrue(text, text.contains("Starting a new session"));
		assertTrue(text, !text.contains("not enabled") && text.endsWith("still open"));
	}
}
