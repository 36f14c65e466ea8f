package eu.zenladex.utils;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.google.common.io.OutputSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Error report system.
 * Reports contains stacktraces of exceptions. 
 * <p>
 * The report is enabled in development mode or when the "report" property is set
 */
public class ErrorReport {
	/**
	 * Computed once in the static block below; ENABLED and ENABLED_EXTENSIVE are derived from it,
	 * so they must be declared after that block.
	 */
	private final static boolean DEV_MODE;
	static {
		boolean dev_mode = false;
		try {
			// Platform.isRunning is checked first so that standalone use outside a running
			// platform reads as not-development instead of failing; any exception also leaves dev
			// mode off.
			dev_mode = Platform.isRunning() && Platform.inDevelopmentMode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DEV_MODE = dev_mode;
	}
	private final static boolean ENABLED = DEV_MODE || Property.get("report", false);
	/**
	 * Extensive reporting implies plain reporting: the "report.extensive" property alone has no
	 * effect unless "report" is set or dev mode is on.
	 */
	private final static boolean ENABLED_EXTENSIVE = ENABLED && (DEV_MODE || Property.get("report.extensive", false));
	
	private final static String REPORT_PRE = "--------------------------------  ERROR REPORT  --------------------------------";
	/**
	 * All six fields read the same argument (1$), so a single millisecond timestamp gives a line
	 * like "Date: 05/03/2014 09:07:02.041 ".
	 */
	private final static String REPORT_DATE = "Date: %1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS.%1$tL ";
	private final static String REPORT_POST = "--------------------------------------------------------------------------------";
	
	private static OutputSupplier<OutputStreamWriter> OUTPUT;
	
	static {
		// configure the error reporting: either a file or the standard system error
		File outFile = null;
		Exception exc = null;
		// A log file is used only when reporting was turned on by property outside dev mode; dev
		// mode and disabled reporting both write to System.err.
		if (ENABLED && !DEV_MODE) {
			if (Platform.isRunning()) {
				try {
					// The platform state stamp in hex makes the file name change whenever the
					// installed configuration changes, so each configuration gets its own log.
					outFile = JavaUtils.getInstallFile("ErrorReport-" + Long.toHexString(Platform.getStateStamp()) + ".log");
				} catch (Exception e) {
					// The failure cannot be reported yet because OUTPUT is still unset; it is kept
					// and reported once the output is configured.
					exc = e;
				}
			} else {
				outFile = new File("ErrorReport-standalone.log");
			}
		}
		if (outFile != null) {
			System.err.println("*** Reporting Errors to " + outFile.getAbsolutePath() + " ***");
			// Append mode keeps earlier sessions; each write opens and closes its own writer.
			OUTPUT = Files.newWriterSupplier(outFile, Charsets.UTF_8, true);
		} else {
			System.err.println("*** Reporting Errors to System error ***");
			OUTPUT = new OutputSupplier<OutputStreamWriter>() {
				public OutputStreamWriter getOutput() throws IOException {
					// close is overridden as a no-op so that CharStreams.write closing the writer
					// after each message never closes System.err.
					return new OutputStreamWriter(new OutputStreamDelegate(System.err) {
						@Override
						public void close() throws IOException {
						}
					}, FileUtils.ENCODING);
				}
			};
		}
		
		// print header details
		try {
			// The configuration header is written only when the log file is new, so appended
			// sessions do not repeat it.
			if (outFile != null && !outFile.exists()) {
				printConfiguration();
			}
		} catch (Exception e) {
			report(e);
		}
		
		// print session start
		writeLog("\nStarting a new session\n" + String.format(REPORT_DATE, System.currentTimeMillis()) + "\n");
		
		// Reported only now, after OUTPUT and the session header exist.
		if (exc != null) {
			report(exc);
		}
	}   
	
	// will print the message to the configured error report
	private static void writeLog(String msg) {
		try {
			// Each call opens, writes and closes a fresh writer from OUTPUT, so no stream stays
			// open between messages.
			CharStreams.write(msg, OUTPUT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Print basic data about Configuration of the application
	 */
	public static void printConfiguration() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);			
		
		// OS information
		printWriter.println("Operating System: " + Platform.getOS());
		printWriter.println("Architecture: " + Platform.getOSArch());
		printWriter.println("Window System: " + Platform.getWS());
		printWriter.println("Native Language: " + Platform.getNL());
		
		// product
		IProduct product = Platform.getProduct();
		if (product!=null) {
			// Only written when the running application defines a product; getProduct may return
			// null otherwise.
			printWriter.println("Product: \"" + product.getName() + "\" " + product.getId() + " (" + product.getDefiningBundle() + ")");			
		}
		
		// plugins with version AND version GIT
		List<String> bundles = Lists.newArrayList();
		// Lists every bundle known to this bundle's framework, not only bundles this one depends
		// on.
		for (Bundle b : FrameworkUtil.getBundle(ErrorReport.class).getBundleContext().getBundles()) {
			bundles.add(b.getSymbolicName() + " " + b.getVersion() + getGitVersion(b));
		}
		// Sorted by the whole "name version" string so the list is stable between runs and easy to
		// compare.
		Collections.sort(bundles, Ordering.natural());
		printWriter.println("Bundles:");
		for (String b : bundles) {
			printWriter.println("  " + b);
		}
		printWriter.println();
		
		// features installed
		try {
			printWriter.println("Features:");
			// If the features directory is missing, list returns null and the loop throws; the
			// catch reports that and the rest of the configuration is still written.
			for (String f : JavaUtils.getInstallFile("features").list()) {
				printWriter.println("  " + f);
			}
			printWriter.println();
		} catch (Exception e) {
			report(e);
		}
		
		writeLog(stringWriter.toString());
		printWriter.close();
	}
	
	/**
	 * Returns " (first line)" when the bundle has META-INF/version.git, or "" when it has none or
	 * reading fails, so it can be appended directly.
	 */
	private static String getGitVersion(Bundle b) {
		// reads git version from the file version.git inside META-INF directory
		URL entry = b.getEntry("META-INF/version.git"); 
		if (entry != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(entry.openStream(), FileUtils.ENCODING));
				String line = reader.readLine();
				return " (" + line + ")";
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Ask if error report is enabled
	 * @return true is report is enabled, false otherwise
	 */
	public static boolean isEnabled() {
		return ENABLED;
	}
	
	/**
	 * Ask if extensive error report is enabled
	 * @return true is extensive report of errors is enabled, false otherwise
	 */
	public static boolean isEnabledExtensive() {
		return ENABLED_EXTENSIVE;
	}

	private static String getDate() {
		if (DEV_MODE) {
			// In dev mode every entry gets this same fixed date, so report output does not vary
			// from run to run.
			return "Date: 12/01/2013 10:30:00.000 ";
			
		}
		return String.format(REPORT_DATE, System.currentTimeMillis());
	}
	
	/**
	 * Log a message in the error report
	 * @param message the message to log
	 */
	public static void log(String message) {
		if (ENABLED) {
			String toWrite = getDate() + ": " + message + "\n";
			writeLog(toWrite);
		}
	}
	
	/**
	 * Report a message without stacktrace, it automatically reports the call of this method
	 * @param message message to write in the report
	 */
	public static void report(String message) {
		innerReport(message, false, null);
	}
	
	/**
	 * Report a message with stacktrace i.e. the sequence of calls that lead to this report
	 * @param message message to write in the report
	 */
	public static void reportWithStack(String message) {
		innerReport(message, true, null);
	}
	
	/**
	 * Report an exception, it prints the stack trace in the report
	 * @param exc exception reported
	 */
	public static void report(Throwable exc) {
		innerReport(null, false, exc);
	}
	
	/**
	 * Report an exception, it prints the stack trace in the report
	 * and throws it
	 * @param exc exception reported which is thrown
	 * @throws E is the provided exception. 
	 */
	public static <E extends Throwable> void reportAndThrow(E exc) throws E {
		innerReport(null, false, exc);
		// Generic E lets callers rethrow checked exceptions without widening their own throws
		// clause.
		throw exc;
	}
	
	/**
	 * Print a message plus an exception, it prints the stack trace of exception in the report
	 * @param message the message to print
	 * @param exc the exception whose stack trace is print
	 */
	public static void report(String message, Throwable exc) {
		innerReport(message, false, exc);
	}
	
	/**
	 * Report a message plus an exception, it prints the stack trace in the report, the exception data
	 * then it throws it
	 * @param message the message to print
	 * @param exc exception reported which is thrown
	 * @throws E is the provided exception. 
	 */
	public static <E extends Throwable> void reportAndThrow(String message, E exc) throws E {
		innerReport(message, false, exc);
		throw exc;
	}
	
	/**
	 * Only the three-argument form exists so that every public entry point sits at the same call
	 * depth, which the stack index below depends on.
	 */
	private static void innerReport(String message, boolean logStack, Throwable exc) {
		if (!ENABLED) {
			return;
		}

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);			
		
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		
		printWriter.println(REPORT_PRE);
		printWriter.println(getDate()); 
		// Index 3 is the public caller: 0 is getStackTrace, 1 innerReport, 2 the public report
		// method, 3 its caller. Calling innerReport from one more wrapper level shifts this.
		printWriter.println("From " + stackTrace[3]);
		if (logStack) {
			// The full stack starts after that caller, at index 4.
			for (int i=4; i<stackTrace.length; i++)
				printWriter.println("  " + stackTrace[i]);
		}
		if (message!=null) {
			printWriter.println(message);
		}
		if (exc!=null) {
			exc.printStackTrace(printWriter);
		}
		printWriter.println(REPORT_POST);

		writeLog(stringWriter.toString());
		printWriter.close();
	}
}
