/*
 * Turns Date and Time values into text with a DateTimeFormatter pattern and is created only
 * through FACTORY, which IFormat.get returns for Timestamp kinds. The pattern is stored unchecked:
 * validate reports a bad one, and formatSafe falls back to the value's toString.
 */
package eu.zenladex.gui.types;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.model.ModelObject;

import java.time.DateTimeException;
import java.time.format.DateTimeFormatter;

/**
 * The format of {@link Date} and {@link Time} values: a pattern of {@link DateTimeFormatter}.
 */
final class TimestampFormat<T> extends ModelObject implements IFormat<T> {

	static final IFactory FACTORY = new IFactory() {
		@Override
		public <T> IFormat<T> create(Class<T> kind) {
			return new TimestampFormat<>(kind, defaultPattern(kind));
		}

		@Override
		public <T> IFormat<T> create(Class<T> kind, String pattern) {
			return new TimestampFormat<>(kind, pattern);
		}
	};

	private final Class<T> kind;

	private final String pattern;

	private TimestampFormat(Class<T> kind, String pattern) {
		this.kind = kind;
		this.pattern = pattern;
	}

	/**
	 * Time gets the time pattern; every other kind, Date included, gets the date and time pattern.
	 */
	private static String defaultPattern(Class<?> kind) {
		return kind == Time.class ? Time.defaultTimeFormatString() : Date.defaultDatetimeFormatString();
	}

	@Override
	public Iterable<ValidationStatus> validate() {
		try {
			// Building the formatter is the whole check; a null pattern throws
			// NullPointerException, which is caught below.
			DateTimeFormatter.ofPattern(pattern);
			return ImmutableList.of();
		} catch (IllegalArgumentException | NullPointerException e) {
			return ImmutableList.of(ValidationStatus.createError(this, "Invalid pattern \"" + pattern + "\": " + e.getMessage()));
		}
	}

	@Override
	public boolean isDefault() {
		return defaultPattern(kind).equals(pattern);
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public String formatSafe(T value) {
		if (value == null) {
			return "";
		}
		try {
			// A pattern asking for a field a date and time lacks, such as a zone in "HH:mm z",
			// throws DateTimeException here, and the value's toString is returned.
			return ((Timestamp) value).format(pattern);
		} catch (IllegalArgumentException | NullPointerException | DateTimeException e) {
			return value.toString();
		}
	}
}
