package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

import java.util.IntSummaryStatistics;

import org.eclipse.collections.api.map.primitive.MutableObjectIntMap;
import org.eclipse.collections.api.set.primitive.ImmutableIntSet;
import org.eclipse.collections.impl.factory.primitive.IntSets;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;
import org.eclipse.collections.impl.set.mutable.primitive.IntHashSet;

/**
 * A column that is stored inside a Map structure.
 * 
 */
public class ColumnHashInteger extends ColumnData<Integer> {

	/**
	 * A row with no entry has no value; get returns null for it instead of the map default of 0.
	 */
	private final MutableObjectIntMap<Row> values = new ObjectIntHashMap<>();

	// -------
	// MIN MAX
	// -------

	private boolean updateMinMax = true;
	/**
	 * Zero until the first recalculation; for an empty column the statistics give
	 * Integer.MAX_VALUE as min and Integer.MIN_VALUE as max.
	 */
	private int min = 0;
	private int max = 0;

	// -----------
	// CONSTRUCTOR
	// -----------

	/**
	 * Creates a column for the specified table.
	 * 
	 * @param table
	 *          the table to which the column will belong.
	 */
	public ColumnHashInteger(final Table table) { super(table); }

	// -------------
	// IMPLEMENTATION
	// -------------

	/** {@inheritDoc} */
	@Override
	public Class<Integer> getKind() { return Integer.class; }

	/** {@inheritDoc} */
	@Override
	public Integer get(final Row row) {
		// Needed because the primitive map returns 0 for an absent key, which would hide a stored
		// zero.
		if (!values.containsKey(row))
			return null;
		return values.get(row);
	}

	/**
	 * Returns the minimum value stored in the column.
	 * 
	 * @return the minimum value stored in the column.
	 */
	@Override
	public Integer getMin() {
		// Min and max are computed lazily: mutations only set the flag, and a full scan runs at
		// the next read.
		if (updateMinMax)
			updateMinMax();
		return min;
	}

	/**
	 * Returns the maximum value stored in the column.
	 * 
	 * @return the maximum value stored in the column.
	 */
	@Override
	public Integer getMax() {
		if (updateMinMax)
			updateMinMax();
		return max;
	}

	/**
	 * Update the min and max value on request.
	 */
	private void updateMinMax() {
		IntSummaryStatistics stats = values.summaryStatistics();
		min = stats.getMin();
		max = stats.getMax();
		updateMinMax = false;
	}

	/** {@inheritDoc} */
	@Override
	public void set(final Row row, final Integer value) {
		if (value!=null)
			values.put(row, value);
		else values.remove(row);
		updateMinMax = true;
	}

	/** {@inheritDoc} */
	@Override
	public void remove(final Row row) {
		values.remove(row);
		updateMinMax = true;
	}

	/**
	 * Returns this column as an array. Fill missing data with Integer.MIN_VALUE.
	 * 
	 * @return this column as an array.
	 */
	private int[] getAsArray() {
		// Rows without a value become Integer.MIN_VALUE, which a stored MIN_VALUE cannot be told
		// apart from, so presence is written separately in writeData.
		return getTable().getRows().stream().sequential().mapToInt(r->values.getIfAbsent(r, Integer.MIN_VALUE)).toArray();
	}

	/**
	 * Sets the content of the column according to the content of a raw array.
	 * 
	 * @param data
	 *          the data of the column, one value per table row.
	 */
	private void setAsArray(final int[] data) {
		values.clear();
		int i = 0;
		// Requires at least one entry per table row, in the same row order as getAsArray; a
		// shorter array throws an index exception.
		for (final Row row : getTable().getRows())
			values.put(row, data[i++]);
		updateMinMax = true;
	}

	/** {@inheritDoc} */
	@Override
	public void readData(final ICmdUnpacker reader) {
		setAsArray(reader.getPrimitive("data"));
		// drop the values of the rows listed as missing, or of the rows not listed as present
		final int[] missing = reader.getPrimitive("dataMissing");
		if (missing!=null) {
			final ImmutableMap<Integer,Row> rows = Maps.uniqueIndex(getTable().getRows(), Row::getRowNumber);
			for(final int rowNumber : missing)
				values.remove(rows.get(rowNumber));
		}
		final int[] present = reader.getPrimitive("dataPresent");
		if (present!=null) {
			ImmutableIntSet set = IntSets.immutable.of(present);
			getTable().getRows().forEach(r->{if (!set.contains(r.getRowNumber())) values.remove(r);});
		}
	}

	/** {@inheritDoc} */
	@Override
	public void writeData(final ICmdPacker colWriter) {
		colWriter.add("data", getAsArray());
		final ImmutableSet<Row> tableRows = getTable().getRows();
		// When every row has a value, no presence list is written and every array entry is kept on
		// reading.
		if (values.size()<tableRows.size()) { // we have less values than table rows
			// so we need to code which rows have no value
			IntHashSet presentRows = new IntHashSet(tableRows.size());
			IntHashSet missingRows = new IntHashSet(tableRows.size());
			// collect both present and missing row numbers, then write the shorter list
			int i=1;
			for(Row r : tableRows) {
				if (values.containsKey(r))
					presentRows.add(i++);
				else missingRows.add(i++);
			}
			// Ties go to the present list; 10 rows with 3 values write three present numbers
			// rather than seven missing ones.
			if (presentRows.size()<=missingRows.size())
				colWriter.add("dataPresent", presentRows.toArray());
			else colWriter.add("dataMissing", missingRows.toArray());
		}
	}
}
