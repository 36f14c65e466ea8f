package eu.zenladex.utils.tabdata;

/**
 * A row of a table. Rows are created by the table only and compared by identity: ids are reused
 * after a delete, so a deleted row must never equal a row created later with the same id.
 */
public final class Row {
	private final ITable table;
	/**
	 * The id is reused after a delete, which is why Row keeps identity equals and hashCode; keying
	 * by id alone could mix a deleted row with a new one.
	 */
	private final int id;
	private final int rowNumber;

	/**
	 * @param table
	 *            the table holding the row
	 * @param id
	 *            the storage key of the row in its table
	 * @param rowNumber
	 *            the 1-based order number of the row in its table
	 */
	public Row(ITable table, int id, int rowNumber) {
		this.table = table;
		this.id = id;
		this.rowNumber = rowNumber;
	}

	/**
	 * @return the storage key of the row, unique among the live rows of its table
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the 1-based order number of the row, unique in its table
	 */
	public int getRowNumber() {
		return rowNumber;
	}

	/**
	 * @return the table holding the row
	 */
	public ITable getTable() {
		return table;
	}
}
