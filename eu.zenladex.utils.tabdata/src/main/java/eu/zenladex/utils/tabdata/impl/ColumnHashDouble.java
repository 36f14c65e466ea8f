package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

import java.io.Serializable;
import java.util.DoubleSummaryStatistics;

import org.eclipse.collections.api.block.predicate.primitive.DoublePredicate;
import org.eclipse.collections.api.map.primitive.MutableObjectDoubleMap;
import org.eclipse.collections.api.set.primitive.ImmutableIntSet;
import org.eclipse.collections.impl.factory.primitive.IntSets;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectDoubleHashMap;
import org.eclipse.collections.impl.set.mutable.primitive.IntHashSet;

/**
 * A column that is stored inside a Map structure.
 * 
 */
public class ColumnHashDouble extends ColumnData<Double> {

	/**
	 * Maps each row to its value; a row with no entry has no value, so get returns null for it
	 * rather than a default.
	 */
	private final MutableObjectDoubleMap<Row> values = new ObjectDoubleHashMap();

	// -------
	// MIN MAX
	// -------

	private boolean updateMinMax = true;
	/**
	 * NaN until the first recalculation; an empty column or one holding only NaN or infinities
	 * yields Infinity for min and -Infinity for max from the statistics.
	 */
	private double min = Double.NaN;
	private double max = Double.NaN;

	// -----------
	// CONSTRUCTOR
	// -----------

	/**
	 * Creates a column for the specified table.
	 * 
	 * @param table
	 *          the table to which the column will belong.
	 */
	public ColumnHashDouble(final Table table) { super(table); }

	// -------------
	// IMPLEMENTATION
	// -------------

	/** {@inheritDoc} */
	@Override
	public Class<Double> getKind() { return Double.class; }

	/** {@inheritDoc} */
	@Override
	public Double get(final Row row) {
		// Needed because the primitive map returns 0.0 for an absent key, which would hide the
		// difference between a stored zero and no value.
		if (!values.containsKey(row))
			return null;
		return values.get(row);
	}

	/**
	 * Returns the minimum finite value stored in the column.
	 * 
	 * @return the minimum value stored in the column.
	 */
	@Override
	public Double getMin() {
		// Min and max are computed lazily: every mutation only sets the flag, and the scan over
		// all values happens at the next read.
		if (updateMinMax)
			updateMinMax();
		return min;
	}

	/**
	 * Returns the maximum finite value stored in the column.
	 * 
	 * @return the maximum value stored in the column.
	 */
	@Override
	public Double getMax() {
		if (updateMinMax)
			updateMinMax();
		return max;
	}

	/**
	 * Update the min and max value on request.
	 */
	private void updateMinMax() {
		// creates statistics based on finite values only
		DoubleSummaryStatistics stats = values.values().asLazy().select((DoublePredicate & Serializable ) Double::isFinite).summaryStatistics(); 
		// Non-finite values are filtered out first, so a column of values 2.0, NaN and 5.0 gives
		// min 2.0 and max 5.0.
		min = stats.getMin();
		max = stats.getMax();
		updateMinMax = false;
	}

	/** {@inheritDoc} */
	@Override
	public void set(final Row row, final Double value) {
		if (value!=null)
			values.put(row, value.doubleValue());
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
	 * Returns this column as an array. Fill missing data with NaN.
	 * 
	 * @return this column as an array.
	 */
	private double[] getAsArray() {
		// One entry per table row in table iteration order; rows without a value become NaN, so
		// NaN alone cannot tell a stored NaN from a missing row, which is why writeData also
		// records presence.
		return getTable().getRows().stream().sequential().mapToDouble(r->values.getIfAbsent(r, Double.NaN)).toArray();
	}

	/**
	 * Sets the content of the column according to the content of a raw array.
	 * 
	 * @param data
	 *          the data of the column, one value per table row.
	 */
	private void setAsArray(final double[] data) {
		values.clear();
		int i = 0;
		// Requires data to hold at least as many entries as the table has rows, in the same row
		// order used by getAsArray; a shorter array throws an index exception.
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
		// Row numbers absent from the table map to null, so removing them is a no-op on a key that
		// was never put.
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
		// When every row has a value, neither list is written, and readData keeps every value from
		// the array.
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
			// Ties go to the present list; with 10 rows and 3 values, three present numbers are
			// written instead of seven missing ones.
			if (presentRows.size()<=missingRows.size())
				colWriter.add("dataPresent", presentRows.toArray());
			else colWriter.add("dataMissing", missingRows.toArray());
		}
	}
}
