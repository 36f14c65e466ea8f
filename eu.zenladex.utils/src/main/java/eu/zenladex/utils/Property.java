/*
 * Reads typed values from JVM system properties. When a property is absent, the caller's default
 * is returned. For the int and float readers, a value that cannot be parsed is also reported with
 * a stack trace and the default is returned.
 */
package eu.zenladex.utils;

/**
 * A simple utility to read properties from {@link System} in a safe way.
 */
public class Property {

	/**
	 * Any value that is set but is not "true", in any letter case, gives false rather than the
	 * default.
	 */
	public static boolean get(String key, boolean defaultValue) {
		try {
			String value = System.getProperty(key);
			if (value == null)
				return defaultValue;
			else
				return Boolean.parseBoolean(value);
		} catch (NumberFormatException e) {
			ErrorReport.reportWithStack("Cannot use " + key + " property: " + e.getMessage());
			return defaultValue;
		}
	}

	public static int get(String key, int defaultValue) {
		try {
			String value = System.getProperty(key);
			if (value == null)
				return defaultValue;
			else
				return Integer.parseInt(value);

		} catch (NumberFormatException e) {
			ErrorReport.reportWithStack("Cannot use " + key + " property: " + e.getMessage());
			return defaultValue;
		}
	}

	public static String get(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/**
	 * The parsed value is clamped into min..max. With min 0 and max 1, "2.5" yields 1 and "-3"
	 * yields 0. The default is returned as given, without clamping.
	 */
	public static float get(String key, float min, float defaultValue, float max) {
		try {
			String value = System.getProperty(key);
			if (value == null)
				return defaultValue;
			else {
				float v = Float.parseFloat(value);
				if (v < min)
					v = min;
				if (v > max)
					v = max;
				return v;
			}

		} catch (NumberFormatException e) {
			ErrorReport.reportWithStack("Cannot use " + key + " property: " + e.getMessage());
			return defaultValue;
		}
	}
}
