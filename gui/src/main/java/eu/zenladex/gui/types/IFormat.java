package eu.zenladex.gui.types;

import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.IValidationProvider;

import java.util.Optional;

/**
 * A format that turns values of type <code>T</code> into text, defined by a pattern.
 * <p>
 * Formats exist for the {@link Timestamp} kinds ({@link Date}, {@link Time}), with patterns of
 * {@link java.time.format.DateTimeFormatter}; values of other kinds are shown as their toString.
 */
public interface IFormat<T> extends IModelObject, IValidationProvider {

	/**
	 * Creates formats for one kind of values.
	 */
	public interface IFactory {
		/**
		 * The default format for <code>kind</code>.
		 */
		public <T> IFormat<T> create(Class<T> kind);

		/**
		 * The format for <code>kind</code> with this pattern (which {@link IFormat#validate()} checks).
		 */
		public <T> IFormat<T> create(Class<T> kind, String pattern);
	}

	/**
	 * The factory of formats for values of <code>kind</code>, if that kind has formats.
	 */
	public static Optional<IFactory> get(Class<?> kind) {
		// Only Date, Time and other Timestamp subclasses get a factory. Any other kind, Number
		// subclasses included, gives empty, and its values are shown as their toString.
		return Timestamp.class.isAssignableFrom(kind) ? Optional.of(TimestampFormat.FACTORY) : Optional.empty();
	}

	/**
	 * True if the pattern is the default one of the kind.
	 */
	public boolean isDefault();

	/**
	 * The pattern exactly as given to the factory. It may be invalid; only validate() reports
	 * that.
	 */
	public String getPattern();

	/**
	 * The formatted value; never throws: a null value gives an empty string, and a value the pattern
	 * cannot format gives its toString.
	 */
	public String formatSafe(T value);
}
