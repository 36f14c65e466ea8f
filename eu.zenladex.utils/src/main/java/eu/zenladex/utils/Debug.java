package eu.zenladex.utils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Arrays;

public class Debug {
	private static boolean ENABLED;
	private static String[] packages;
	static {
		// Read once at class load: "false", "true" (case-insensitive), or a list of package
		// prefixes separated by spaces or dashes.
		String debugProperty = Property.get("debug", "false");
		if (debugProperty.equalsIgnoreCase("false")) {
			ENABLED = false;
			packages = new String[0];
		} else if (debugProperty.equalsIgnoreCase("true")) {
			ENABLED = true;
			packages = new String[0];
		} else {
			// A trailing '#' on an entry requests an exact class match rather than a prefix; see
			// debuggingEnabled.
			packages = Iterables.toArray(Splitter.on(CharMatcher.anyOf(" -")).omitEmptyStrings().split(debugProperty), String.class);
			ENABLED = packages.length > 0;
		}
		if (ENABLED) {
			if (packages.length == 0) {
				Testing.systemErr.println("*** Debugging enabled ***");
			}
			if (packages.length > 0) {
				for (String pkg : packages) {
					Testing.systemErr.println("*** Debugging enabled on package " + pkg + " ***");
				}
			}
		}
	}

	private static final String DEBUG_SHORT = "DEBUG %1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS.%1$tL ";
	private static final String DEBUG_PRE = "---> START DEBUG %1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS.%1$tL <---\n";
	private static final String DEBUG_POST = "--->  END  DEBUG %1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS.%1$tL <---\n";

	/**
	 * @return true if debug is enabled; this method makes reference to the
	 *         debug property used at class loading
	 */
	public static boolean isEnabled() {
		// Level 2 points the stack check at the caller of this method.
		return debuggingEnabled(2, false);
	}

	/**
	 * @return true if debug is explicitely enabled; this method makes reference
	 *         to the debug property used at class loading
	 */
	public static boolean isEnabledExplicitly() {
		return debuggingEnabled(2, true);
	}

	/**
	 * Explicitely log the caller position
	 */
	public static void trace() {
		if (!debuggingEnabled(2, false)) {
			return;
		}
		innerLog(null, false, false);
	}

	/**
	 * Explicitely log the given parameters
	 */
	public static void trace(Object... params) {
		if (!debuggingEnabled(2, false)) {
			return;
		}
		StringBuilder sb = new StringBuilder("Parameters:");
		for (int i = 0; i < params.length; i++) {
			sb.append(i > 0 ? ", " : " ");
			Object p = params[i];
			if (p == null) {
				sb.append("<null>");
			} else if (p.getClass().isArray()) {
				if (p instanceof boolean[]) {
					sb.append(Arrays.toString((boolean[]) p));
				} else if (p instanceof byte[]) {
					sb.append(Arrays.toString((byte[]) p));
				} else if (p instanceof char[]) {
					sb.append(Arrays.toString((char[]) p));
				} else if (p instanceof short[]) {
					sb.append(Arrays.toString((short[]) p));
				} else if (p instanceof int[]) {
					sb.append(Arrays.toString((int[]) p));
				} else if (p instanceof long[]) {
					sb.append(Arrays.toString((long[]) p));
				} else if (p instanceof float[]) {
					sb.append(Arrays.toString((float[]) p));
				} else if (p instanceof double[]) {
					sb.append(Arrays.toString((double[]) p));
				} else {
					sb.append(Arrays.toString((Object[]) p));
				}
			} else { // No array, standard print
				sb.append(p.toString());
			}
		}
		innerLog(sb.toString(), false, false);
	}

	/**
	 * Explicitely log a stack trace
	 */
	public static void traceFull() {
		if (!debuggingEnabled(2, false)) {
			return;
		}
		innerLog(null, true, false);
	}

	/**
	 * Explicitely log a stack trace and parameters
	 */
	public static void traceFull(Object... params) {
		if (!debuggingEnabled(2, false)) {
			return;
		}
		innerLog("Parameters: " + Joiner.on(", ").useForNull("<null>").join(params), true, false);
	}

	/**
	 * Explicitely log a message
	 */
	public static void log(String message) {
		innerLog(message, false, false);
	}

	/**
	 * Explicitely log a message, forcing the stack trace
	 */
	public static void logStack(String message) {
		innerLog(message, true, false);
	}

	/**
	 * Level 3 here, and stackTrace[3], both refer to the caller of the public Debug method that
	 * called innerLog.
	 */
	private static void innerLog(String message, boolean logStack, boolean explicitly) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// log and logStack reach this without a prior check, so a disabled caller gets a report
		// showing the guard pattern to use.
		if (!debuggingEnabled(3, explicitly)) {
			// Does not make any sense to call this code if the debugging is not
			// enabled on the caller code
			ErrorReport.report("Logging not enabled on class " + stackTrace[3].getClassName() + ".\n"
					+ "Please modify " + stackTrace[3] + " so to use the following pattern:\n"
					+ "  if(Debug.isEnabled()) {\n" + "    String msg = \"prepare the message\";\n"
					+ "    Debug.log(msg); // this is " + stackTrace[3] + "\n" + "  }");
			return;
		}
		long time = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		// A message without newlines and without a stack request fits on one line; anything else
		// is framed by the start and end markers.
		if (!logStack && (Strings.isNullOrEmpty(message) || message.indexOf('\n') < 0)) {
			// One line
			sb.append(String.format(DEBUG_SHORT, time));
			sb.append(stackTrace[3]).append(": ");
			if (!Strings.isNullOrEmpty(message))
				sb.append(message);
			sb.append('\n');
		} else {
			// Multi line
			sb.append(String.format(DEBUG_PRE, time));
			sb.append("From " + stackTrace[3]).append('\n');
			for (int i = 4; logStack && i < stackTrace.length; i++) {
				sb.append(" ").append(stackTrace[i]).append('\n');
			}
			if (!Strings.isNullOrEmpty(message)) {
				sb.append(message);
				if (!message.endsWith("\n"))
					sb.append('\n');
			}
			sb.append(String.format(DEBUG_POST, time));
		}
		// Flushing stdout first keeps the two streams ordered in the output; the lock keeps
		// concurrent logs from interleaving.
		synchronized (Testing.systemErr) {
			Testing.systemOut.flush();
			Testing.systemErr.flush();
			Testing.systemErr.print(sb);
			Testing.systemErr.flush();
		}
	}

	/**
	 * Returns true if the debugging is enabled on the class for the given
	 * relative level. This method can be called with a level parameter of 2
	 * from this class.
	 * 
	 * @param level
	 *            relative level, as the level of call done from this class
	 * @param explicitly
	 *            true to indicate an explicit request; if true, debugging is
	 *            enabled only for classes matching the configured packages
	 * @return true if the debugging is enabled
	 */
	private static boolean debuggingEnabled(int level, boolean explicitly) {
		// Check if off
		if (!ENABLED) {
			return false;
		}
		// Check if all
		if (!explicitly && packages.length == 0) {
			return true;
		}
		// Check if selective (level: 0 corresponds to this method)
		final String className = Thread.currentThread().getStackTrace()[level + 1].getClassName();
		for (String p : Debug.packages) {
			if (p.endsWith("#")) {
				if (className.equals(p.substring(0, p.length() - 1)))
					return true;
			} else if (className.startsWith(p))
				return true;
		}
		return false;
	}
}
