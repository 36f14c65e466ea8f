package eu.zenladex.gui.types;

import java.util.Optional;

/**
 * Something holding values of type <code>T</code> that it shows as text, with an optional format.
 */
public interface IWithFormat<T> {

	/**
	 * The format of the values, if any.
	 */
	public Optional<IFormat<T>> getFormat();

	/**
	 * The value as text: with the format if any, else with its toString.
	 */
	public String format(Object value);
}
