package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

import java.util.LongSummaryStatistics;

import org.eclipse.collections.api.map.primitive.MutableObjectLongMap;
import org.eclipse.collections.api.set.primitive.ImmutableIntSet;
import org.eclipse.collections.impl.factory.primitive.IntSets;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectLongHashMap;
import org.eclipse.collections.impl.set.mutable.primitive.IntHashSet;

/**
 * A column that is stored inside a Map structure.
 * 
 */
public class ColumnHashTime extends ColumnData<Time> {

	/**
	 * Times are stored as long values and rebuilt with Time.valueOf on every read, so each get
	 * returns a new Time object.
	 */
	private final MutableObjectLongMap<Row> values = new ObjectLongHashMap<>();

	// -------
	// MIN MAX
	// -------

	private boolean updateMinMax = true;
	/**
	 * Zero until the first recalculation; for an empty column the statistics give Long.MAX_VALUE
	 * as min and Long.MIN_VALUE as max, which are then converted to Time.
	 */
	private long min = 0L;
	private long max = 0L;

	// -----------
	// CONSTRUCTOR
	// -----------

	/**
	 * Creates a column for the specified table.
	 * 
	 * @param table
	 *          the table to which the column will belong.
	 */
	public ColumnHashTime(final Table table) { super(table); }

	// -------------
	// IMPLEMENTATION
	// -------------

	/** {@inheritDoc} */
	@Override
	public Class<Time> getKind() { return Time.class; }

	/** {@inheritDoc} */
	@Override
	public Time get(final Row row) {
		// Needed because the primitive map returns 0 for an absent key, which would otherwise come
		// back as a Time instead of null.
		if (!values.containsKey(row))
			return null;
		return Time.valueOf(values.get(row));
	}

	/**
	 * Returns the minimum value stored in the column.
	 * 
	 * @return the minimum value stored in the column.
	 */
	@Override
	public Time getMin() {
		// Min and max are computed lazily: mutations only set the flag, and a full scan runs at
		// the next read.
		if (updateMinMax)
			updateMinMax();
		return Time.valueOf(min);
	}

	/**
	 * Returns the maximum value stored in the column.
	 * 
	 * @return the maximum value stored in the column.
	 */
	@Override
	public Time getMax() {
		if (updateMinMax)
			updateMinMax();
		return Time.valueOf(max);
	}

	/**
	 * Update the min and max value on request.
	 */
	private void updateMinMax() {
		LongSummaryStatistics stats = values.summaryStatistics();
		min = stats.getMin();
		max = stats.getMax();
		updateMinMax = false;
	}

	/** {@inheritDoc} */
	@Override
	public void set(final Row row, final Time value) {
		if (value!=null)
			values.put(row, value.longValue());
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
	 * Returns this column as an array. Fill missing data with Long.MIN_VALUE.
	 * 
	 * @return this column as an array.
	 */
	private long[] getAsArray() {
		// Rows without a value become Long.MIN_VALUE, which a stored Long.MIN_VALUE cannot be told
		// apart from, so presence is written separately.
		return getTable().getRows().stream().sequential().mapToLong(r->values.getIfAbsent(r, Long.MIN_VALUE)).toArray();
	}

	/**
	 * Sets the content of the column according to the content of a raw array.
	 * 
	 * @param data
	 *          the data of the column, one value per table row.
	 */
	private void setAsArray(final long[] data) {
		values.clear();
		int i = 0;
		// Requires one entry per table row, in the same row order as getAsArray; a shorter array
		// throws an index exception.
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
			// Ties go to the present list, keeping the written list at no more than half the row
			// count.
			if (presentRows.size()<=missingRows.size())
				colWriter.add("dataPresent", presentRows.toArray());
			else colWriter.add("dataMissing", missingRows.toArray());
		}
	}
}
