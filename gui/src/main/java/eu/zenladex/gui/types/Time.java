package eu.zenladex.gui.types;

/**
 * A time of day, as milliseconds from midnight (see {@link Timestamp}).
 */
public final class Time extends Timestamp {

	private static final long serialVersionUID = 1L;

	private static final String TIME_FORMAT = "HH:mm:ss";

	private Time(long millis) {
		super(millis);
	}

	/**
	 * Unlike the parsing valueOf, this stores the count as given, with no reduction to one day.
	 */
	public static Time valueOf(long millis) {
		return new Time(millis);
	}

	/**
	 * Parses a time in the default time format.
	 *
	 * @throws java.time.format.DateTimeParseException if the value does not match it
	 */
	public static Time valueOf(String value) {
		return valueOf(value, TIME_FORMAT);
	}

	/**
	 * Parses a value with a pattern of {@link java.time.format.DateTimeFormatter}, keeping only the
	 * time of day (midnight if the pattern has no time).
	 *
	 * @throws IllegalArgumentException if the pattern is invalid
	 * @throws java.time.format.DateTimeParseException if the value does not match the pattern
	 */
	public static Time valueOf(String value, String pattern) {
		// floorMod keeps the result in 0..DAY-1 for instants before 1970 too: "1969-12-31 23:00"
		// parses to -3,600,000 and gives 82,800,000, that is 23:00.
		return new Time(Math.floorMod(parse(value, pattern), DAY));
	}

	public static String defaultTimeFormatString() {
		return TIME_FORMAT;
	}

	/**
	 * This time of day on 1970-01-01.
	 */
	public Date toDate() {
		// Same millisecond count, read as a Date.
		return Date.valueOf(longValue());
	}

	/**
	 * This time in the default time format, which {@link #valueOf(String)} reads back.
	 */
	@Override
	public String toString() {
		return format(TIME_FORMAT);
	}
}
