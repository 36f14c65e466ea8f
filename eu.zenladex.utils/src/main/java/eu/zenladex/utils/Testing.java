package eu.zenladex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * <P>
 * Utility class for testing java programs which produce outputs that can be compared with the expected outputs. 
 * <P>
 * To be used for non-UI-related outputs.
 * <P>
 * To use this:
 * <UL>
 * <LI>the test program must leverage the methods expectOutput and <i>expectError</i> as necessary, each time a method produces output that is statically comparable
 * <LI>the calling environment must call <i>captureSystemStreams</i>
 * <LI>the calling environment must call <i>resetSystemStreams</i>
 * <LI>the calling environment must call <i>getOutput</i> and <i>getExpectedOutput</i> and compare the outputs
 * </UL>
 */
public class Testing {
	
	/**
	 * Flag that indicates whether the testing mechanism is enabled. 
	 * <P>
	 * Testing is enabled when the property <i>testing</i> is set to <i>true</i>.
	 */
	private static final boolean ENABLED = Property.get("testing", false);
	
	/**
	 * The original system output stream
	 */
	public final static PrintStream systemOut = System.out;
	
	/**
	 * The original system error stream
	 */
	public final static PrintStream systemErr = System.err;
	
	static {
		// The banner and warnings go to the real System.err, since capture has not started while
		// the class is loading.
		if (ENABLED) {
			System.err.println("*** TEST MODE ***");
			if (!ErrorReport.isEnabled())
				System.err.println("WARNING: ErrorReport NOT enabled ");
			if (Debug.isEnabled())
				System.err.println("WARNING: Debug ENABLED");
		}
		
		// Calling this here forces ErrorReport to load and settle its own state even when testing
		// is off.
		ErrorReport.isEnabled();
	}
	
	/**
	 * If the system is in testing mode
	 */
	public static boolean isEnabled() {
		// Fixed when the class loads, so changing the property afterwards has no effect.
		return ENABLED;
	}
	
	
	/**
	 * The stream used to record actual standard output during test runs
	 */
	private static ByteArrayOutputStream outputStream = null;
	
	
	/**
	 * The stream used to record actual standard error during test runs
	 */
	private static ByteArrayOutputStream errorStream = null; 
	
	
	/**
	 * Contains the sequence of expected outputs in standard output 
	 */
	private static StringBuilder expectedOutput = null;
	
	/**
	 * Contains the sequence of expected outputs in standard error 
	 */
	private static StringBuilder expectedError = null; 
	
	
	/**
	 * Enters capture mode. Initializes the recording
	 * of system outputs with the static stream objects above, and resets the corresponding expected
	 * output accumulators.	 
	 */
	public static void captureSystemStreams() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return;
		}

		// A second capture without a reset is reported and the old recorders are dropped, so
		// anything recorded before that point is lost.
		if (outputStream != null || errorStream != null) {
			new Exception("Already in capture mode").printStackTrace(systemErr);
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace(systemErr);
				}
			}
			if (errorStream != null) {
				try {
					errorStream.close();
				} catch (IOException e) {
					e.printStackTrace(systemErr);
				}
			}
		}
			
		// Output and error each get their own buffer so the two can be compared separately.
		outputStream = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outputStream));
		
		errorStream = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errorStream));
		
		// Expectations start empty for each capture, so expectOutput calls made before it are
		// refused rather than kept.
		expectedOutput = new StringBuilder();
		expectedError = new StringBuilder();
	}
	
	
	/**
	 * The platform specific line separator 
	 */
	private final static String lineSep = System.getProperty("line.separator");
	
	/**
	 * Brings both sides of a comparison to the same form: with a "\r\n" separator, "a\r\nb\r\n"
	 * becomes "a\nb". The separator is used as a regular expression, and trimming drops leading
	 * and trailing blank lines.
	 */
	private static String fixLineTerminators(String original) {
		if (original == null)
			return null;
		
		String normalized;
		if ("\n".equals(lineSep))
			normalized = original;
		else
			normalized = original.replaceAll(lineSep, "\n");
		
		return normalized.trim();
	}
	
	
	/**
	 * Gets the output recorded in standard output.
	 */
	public static String getOutput() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return "Testing mode not enabled";
		}

		if (outputStream == null) {
			ErrorReport.reportWithStack("OutputStream not captured");
			return "OutputStream not captured";
		}
		// The default charset decodes the bytes, which is the same charset the capturing
		// PrintStream used to encode them.
		return fixLineTerminators(outputStream.toString());
	}
	
	/**
	 * Gets the expected output
	 */
	public static String getExpectedOutput() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return "Testing mode not enabled";
		}

		if (expectedOutput == null) {
			ErrorReport.reportWithStack("ExpectedOutput not available");
			return "ExpectedOutput not available";
		}
		// Not passed through fixLineTerminators again, because each piece was already normalized
		// when it was added.
		return expectedOutput.toString();
	}

	
	/**
	 * Gets the error output recorded in standard error
	 */
	public static String getError() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return "Testing mode not enabled";
		}
		
		if (errorStream == null) {
			ErrorReport.reportWithStack("ErrorStream not captured");
			return "ErrorStream not captured";
		}
		return fixLineTerminators(errorStream.toString());
	}
	
	/**
	 * Gets the expected error output
	 */
	public static String getExpectedError() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return "Testing mode not enabled";
		}

		if (expectedError == null) {
			ErrorReport.reportWithStack("ExpectedError not available");
			return "ExpectedError not available";
		}
		return expectedError.toString();
	}


	/**
	 * Restores the original system streams. Nullifies the recorders of outputs
	 */
	public static void resetSystemStreams() {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return;
		}

		// Restores the real stream even if capture never started, so a reset always leaves
		// System.out as it was when the class loaded.
		if (outputStream == null) {
			ErrorReport.reportWithStack("OutputStream not captured");
		} else {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace(systemErr);
			}
		}
		outputStream = null;
		System.setOut(systemOut);
		
		if (errorStream == null) {
			ErrorReport.reportWithStack("ErrorStream not captured");
		} else {
			try {
				errorStream.close();
			} catch (IOException e) {
				e.printStackTrace(systemErr);
			}
		}
		errorStream = null;
		System.setErr(systemErr);
		
		// Dropping the expectations means expectOutput calls made after a reset are reported
		// instead of silently gathered.
		expectedOutput = null;
		expectedError = null;
	}
	
	
	/**
	 * Method used to record expected outputs in standard output. 
	 * <P>
	 * IMPORTANTLY: this method is a NOOP unless testing is enabled!
	 */
	public synchronized static void expectOutput(String string) {
		// With testing off, nothing is recorded and every call is reported with a stack trace.
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return;
		}

		// Each expectation becomes one line, with "\n" separators only between entries: "a" then
		// "b" gives "a\nb", matching the trimmed captured output.
		if (expectedOutput != null) {
			if (expectedOutput.length() > 0)
				expectedOutput.append("\n");
			expectedOutput.append(fixLineTerminators(string));
		} else
			ErrorReport.reportWithStack("expectedOutput not initialized");
	}

	
	/**
	 * Method used to record expected outputs in standard error.
	 * <P>
	 * IMPORTANTLY: this method is a NOOP unless testing is enabled!
	 */
	public synchronized static void expectError(String string) {
		if (!ENABLED) {
			ErrorReport.reportWithStack("Testing mode not enabled");
			return;
		}

		if (expectedError != null) {
			if (expectedError.length() > 0)
				expectedError.append("\n");
			expectedError.append(fixLineTerminators(string));
		} else
			ErrorReport.reportWithStack("expectedError not initialized");
	}
	
	
	/**
	 * Generates a string approximating the stack trace of the calling method.
	 * 
	 * @param spaces prefix to put in the beginning of each trace element.
	 */
	public static String getParentStackTrace(String spaces) {
		StringBuilder builder = new StringBuilder();
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
        // Starts at 3 to skip getStackTrace, this method and its direct caller, so the first line
        // is the caller's caller.
        for (int i = 3; i < stack.length; i++) 
            builder.append(spaces).append(stack[i]).append("\n");
       
        return builder.toString();
	}

}
