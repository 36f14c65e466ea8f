package eu.zenladex.utils.tabdata;

import java.util.Map;

public interface ITableDynamic extends ITable {

	/**
	 * Returns an non modifiable version of this table
	 */
	public ITable getReadOnlyTable();

	/**
	 * Add a column to this table
	 * 
	 * @param kind
	 *            kind of the column
	 * @param name
	 *            name of the column (must be valid i.e. not used)
	 */
	public <T> IColumn<T> addColumn(Class<T> kind, String name);

	/**
	 * Returns a clone of the passed column if it is in this table
	 *
	 * @param col
	 *            column to clone, must be in this table
	 */
	public <T> IColumn<T> duplicateColumn(IColumn<T> col);

	/**
	 * Removes the column from this table.
	 */
	public void remove(IColumn<?> col);

	/**
	 * Replace a column type for specified column: if the previous kind of data maps to the new kind of data then transfer data if possible; Unmapped data is converted to null
	 * 
	 * @param col
	 *            column to replace (must be in the table)
	 * @param kind
	 *            new kind of data
	 */
	public <T> IColumn<T> replace(IColumn<?> col, Class<T> kind);

	/**
	 * Replace a column type for specified column: if the previous kind of data maps to the new kind of data then transfer data if possible; Unmapped data is converted to null.
	 * 
	 * @param col
	 *            column to replace (must be in the table)
	 * @param kind
	 *            new kind of data
	 */
	public <T> IColumn<T> convert(IColumn<?> col, Class<T> kind);

	/**
	 * Adds a new row to this table and returns it.
	 */
	public Row addRow();

	/**
	 * Deletes the passed current row from this table (if in it)
	 * 
	 * @param line
	 *            row to delete
	 */
	public void delete(Row line);

	/**
	 * Deletes each of the passed rows that is in the table.
	 */
	public void delete(Iterable<Row> lines);

	/**
	 * Sets the data associated to the specified column in the table (convert the
	 * value to the type associated to this column if needed, and raises an error
	 * otherwise) Raises an error is column is not in the table; nothing is done if
	 * the row is not in the table or if we are changing a derived column
	 * 
	 * @param line
	 * @param col
	 * @param val
	 */
	public <T> void put(Row line, IColumn<T> col, T val);

	/**
	 * Bulk form of put, taking one value per row from the map.
	 */
	public <T> void put(IColumn<T> col, Map<Row, T> valMap);
}
