package eu.zenladex.gui.types;

import java.time.format.DateTimeParseException;

/**
 * A date and time, as milliseconds from 1970-01-01 00:00 (see {@link Timestamp}).
 */
public final class Date extends Timestamp {

	private static final long serialVersionUID = 1L;

	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private Date(long millis) {
		super(millis);
	}

	public static Date valueOf(long millis) {
		return new Date(millis);
	}

	/**
	 * Parses a date and time in the default format, or a date alone in the default date format.
	 *
	 * @throws DateTimeParseException if the value matches neither
	 */
	public static Date valueOf(String value) {
		try {
			// Date and time are tried first. A value that fails both formats throws the date-only
			// error.
			return valueOf(value, DATETIME_FORMAT);
		} catch (DateTimeParseException e) {
			return valueOf(value, DATE_FORMAT);
		}
	}

	/**
	 * Parses a value with a pattern of {@link java.time.format.DateTimeFormatter}; a missing time is
	 * midnight, a missing date is 1970-01-01.
	 *
	 * @throws IllegalArgumentException if the pattern is invalid
	 * @throws DateTimeParseException if the value does not match the pattern
	 */
	public static Date valueOf(String value, String pattern) {
		return new Date(parse(value, pattern));
	}

	public static String defaultDatetimeFormatString() {
		return DATETIME_FORMAT;
	}

	public static String defaultDateFormatString() {
		return DATE_FORMAT;
	}

	/**
	 * The time of day of this date.
	 */
	public Time toTime() {
		// floorMod keeps the time of day non-negative before 1970: -1 gives DAY - 1, not -1.
		return Time.valueOf(Math.floorMod(longValue(), DAY));
	}

	/**
	 * This date in the default date and time format, which {@link #valueOf(String)} reads back.
	 */
	@Override
	public String toString() {
		// Milliseconds are not in the pattern, so reading this text back gives whole seconds.
		return format(DATETIME_FORMAT);
	}
}
