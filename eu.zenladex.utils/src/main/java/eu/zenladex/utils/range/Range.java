package eu.zenladex.utils.range;

/**
 * A pair of start and end values. Start may exceed end unless the range is canonical.
 */
public interface Range<T> {

	/**
	 * @return a non-singular version of this range or itself if it is already so
	 */
	public Range<T> nonSingular();

	/**
	 * When a range is canonical, its start value is not greater than its end value.
	 * So, this method returns a canonical version of this range if it is
	 * non-canonical or itself if it is already so
	 * 
	 */
	public Range<T> canonical();

	/**
	 * Returns a new range whose start and end are respectively the end and the start
	 * of this range
	 */
	public Range<T> reverse();

	/**
	 * Returns start value of current range
	 * 
	 * @return start of current range
	 */
	public T getStart();

	/**
	 * Returns end value of current range
	 * 
	 * @return end of current range
	 */
	public T getEnd();

	/**
	 * Returns min value between start and end values of current range
	 * 
	 * @return min between start and end of current range
	 */
	public T getMin();

	/**
	 * Returns max value between start and end values of current range
	 * 
	 * @return max between start and end of current range
	 */
	public T getMax();

	/**
	 * Returns whether this range and the other share at least one value.
	 */
	public boolean intersects(Range<T> other);

	/**
	 * Determines if the range completely contains the interval [min, max].
	 * 
	 * @return true if the range contains the whole interval [min: max]; false
	 *         otherwise
	 */
	boolean contained(T min, T max);
}
