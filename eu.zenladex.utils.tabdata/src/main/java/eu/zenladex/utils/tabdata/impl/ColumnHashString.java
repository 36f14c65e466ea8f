package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Strings;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

/**
 * A column that is stored inside a Map structure.
 * 
 */
public class ColumnHashString extends ColumnHash<String> {

	// -----------
	// CONSTRUCTOR
	// -----------

	/**
	 * Creates a column for the specified table.
	 * 
	 * @param table
	 *          the table to which the column will belong.
	 */
	public ColumnHashString(final Table table) { super(table); }

	// -------------
	// IMPLEMENTATION
	// -------------

	/** {@inheritDoc} */
	@Override
	public Class<String> getKind() { return String.class; }

	/**
	 * No minimum value is calculated for strings: <code>null</code> is always returned.
	 * 
	 * @return <code>null</code>.
	 */
	@Override
	public String getMin() {
		// Strings have no ordering-based range here, so callers must handle null.
		return null;
	}

	/**
	 * No maximum value is calculated for strings: <code>null</code> is always returned.
	 * 
	 * @return <code>null</code>.
	 */
	@Override
	public String getMax() {
		return null;
	}

	/**
	 * Sets the value of a row for the column.
	 * 
	 * @param row
	 *          the row to set the value to.
	 * @param value
	 *          the value to set.
	 */
	@Override
	public void set(final Row row, final String value) {
		// A null value is stored as the empty string, so a row set to null still counts as having
		// a value and is never removed.
		values.put(row, Strings.nullToEmpty(value));
	}

	/**
	 * Returns this column as an array. Fill missing data with empty String.
	 * 
	 * @return this column as an array.
	 */
	private String[] getAsArray() {
		// Rows without a value are written as the empty string; since no presence list is written,
		// they read back as empty strings.
		return getTable().getRows().stream().sequential().map(r->values.getOrDefault(r, "")).toArray(String[]::new);
	}

	/**
	 * Sets the content of the column according to the content of a raw array.
	 * 
	 * @param data
	 *          the data of the column, one value per table row.
	 */
	private void setAsArray(final String[] data) {
		values.clear();
		int i = 0;
		// Requires one entry per table row, in the same order as getAsArray; a shorter array
		// throws an index exception.
		for (final Row row : getTable().getRows())
			values.put(row, data[i++]);
	}

	/** {@inheritDoc} */
	@Override
	public void readData(final ICmdUnpacker reader) {
		setAsArray(reader.getPrimitive("data"));
	}

	/** {@inheritDoc} */
	@Override
	public void writeData(final ICmdPacker colWriter) {
		colWriter.add("data", getAsArray());
	}
}
