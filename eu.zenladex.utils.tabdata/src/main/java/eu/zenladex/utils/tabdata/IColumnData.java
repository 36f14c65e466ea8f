package eu.zenladex.utils.tabdata;

/**
 * This class is the special column dedicated to data storage, i.e. this does
 * not work for derived/computed columns which in turns rely on this special
 * column
 * 
 *
 */
public interface IColumnData<T> {

	/**
	 * Returns the table this column belongs to
	 */
	public ITable getTable();

	/**
	 * Get the Class of the values in this column
	 */
	public Class<T> getKind();

	/**
	 * Returns the stored value for the row; per the remove contract, a removed row reads as null.
	 */
	public T get(Row line);

	public T getMin();

	public T getMax();

	/**
	 * Adds a new value for the specified row (this method shall not be called if the
	 * column is derived)
	 * 
	 * @param line
	 * @param val
	 */
	public void set(Row line, T val);

	/**
	 * Removes the data associated to the specified row (null) in this column
	 * 
	 * @param line
	 */
	public void remove(Row line);

}
