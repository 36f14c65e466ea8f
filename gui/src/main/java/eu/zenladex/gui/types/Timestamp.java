package eu.zenladex.gui.types;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;

/**
 * Common base of {@link Date} and {@link Time}: a number of milliseconds, compared and equal by that
 * value (and by class).
 * <p>
 * Values carry no time zone: a date and time is stored as the milliseconds from 1970-01-01 00:00 to it
 * as if both were in UTC, so the same text always gives the same number on every machine.
 */
public abstract class Timestamp extends Number implements Comparable<Timestamp> {

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds in a day.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	private final long millis;

	Timestamp(long millis) {
		this.millis = millis;
	}

	@Override
	public long longValue() {
		return millis;
	}

	@Override
	public int intValue() {
		// The narrowing cast keeps the low 32 bits, so counts beyond about 24.8 days come back
		// wrapped.
		return (int) millis;
	}

	@Override
	public float floatValue() {
		return millis;
	}

	@Override
	public double doubleValue() {
		return millis;
	}

	@Override
	public int compareTo(Timestamp other) {
		return Long.compare(millis, other.millis);
	}

	@Override
	public boolean equals(Object obj) {
		// The class check makes a Date and a Time with equal millis unequal, although compareTo
		// ranks them the same.
		return obj != null && obj.getClass() == getClass() && ((Timestamp) obj).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	/**
	 * Formats this value with a pattern of {@link DateTimeFormatter}.
	 *
	 * @throws IllegalArgumentException if the pattern is invalid
	 * @throws java.time.DateTimeException if the pattern asks for fields a date and time lacks (e.g. a zone)
	 */
	String format(String pattern) {
		// floorDiv and floorMod split negative counts with a non-negative nano part: -1 ms gives
		// second -1 and 999,000,000 ns, i.e. 1969-12-31 23:59:59.999.
		LocalDateTime dateTime = LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000), (int) Math.floorMod(millis, 1000) * 1_000_000, ZoneOffset.UTC);
		return DateTimeFormatter.ofPattern(pattern).format(dateTime);
	}

	/**
	 * Parses <code>value</code> with a pattern of {@link DateTimeFormatter} into milliseconds, taking
	 * 1970-01-01 when the pattern has no date and midnight when it has no time.
	 *
	 * @throws IllegalArgumentException if the pattern is invalid
	 * @throws java.time.format.DateTimeParseException if the value does not match the pattern
	 */
	static long parse(String value, String pattern) {
		TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern).parse(value);
		LocalDate date = parsed.query(TemporalQueries.localDate());
		LocalTime time = parsed.query(TemporalQueries.localTime());
		// Defaults let any pattern parse: "HH:mm" on "01:30" gives 1970-01-01T01:30, which is
		// 5,400,000 ms.
		LocalDateTime dateTime = LocalDateTime.of(date != null ? date : LocalDate.EPOCH, time != null ? time : LocalTime.MIDNIGHT);
		// UTC here and in format() makes the two inverse: the same text gives the same count on
		// every machine.
		return dateTime.toInstant(ZoneOffset.UTC).toEpochMilli();
	}
}
