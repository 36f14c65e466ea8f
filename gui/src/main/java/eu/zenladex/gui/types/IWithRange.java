package eu.zenladex.gui.types;

/**
 * Something holding values of type <code>T</code> within a range.
 */
public interface IWithRange<T> {

	/**
	 * The smallest value.
	 */
	public T getMin();

	/**
	 * The largest value.
	 */
	public T getMax();
}
