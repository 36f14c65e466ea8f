package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.gui.types.Date;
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
 * A column to handle {@link Date} column types.
 * <p>
 * The column is implemented using <code>ObjectLongMap<Row></code>. Date are stored using their long values.
 */
public class ColumnHashDate extends ColumnData<Date> {

    /**
     * The map storing the date values, by row.
     */
    private final MutableObjectLongMap<Row> values = new ObjectLongHashMap<>();

    /**
     * Store the information when we need to update the min and max of this.
     */
    private boolean updateMinMax = true;
    /**
     * The min value in this column.
     */
    private long min = 0;
    /**
     * The max value in this column.
     */
    private long max = 0;

    public ColumnHashDate(Table table) {
        super(table);
    }

    /**
     * Kind is an alias for the class type
     */
    @Override
    public Class<Date> getKind() {
        return Date.class;
    }

    /**
     * Get the value corresponding to this <code>row</code> or null if this is no value for this row.
     */
    @Override
    public Date get(Row row) {
        if (!values.containsKey(row)) {
            return null;
        }
        // The stored long is passed back through Date.valueOf, the reverse of longValue() in set.
        return Date.valueOf(values.get(row));
    }

    /**
     * The min value in this column.
     * <p>
     * Recomputed only when the values have changed since the last computation.
     */
    @Override
    public Date getMin() {
        if (updateMinMax) {
            updateMinMax();
        }
        // With no values the summary statistics give Long.MAX_VALUE as min and Long.MIN_VALUE as
        // max.
        return Date.valueOf(min);
    }

    /**
     * The max value in this column.
     * <p>
     * Recomputed only when the values have changed since the last computation.
     */
    @Override
    public Date getMax() {
        if (updateMinMax) {
            updateMinMax();
        }
        return Date.valueOf(max);
    }

    private void updateMinMax() {
        // One pass over every stored value, run at most once per change.
        LongSummaryStatistics stats = values.summaryStatistics();
        min = stats.getMin();
        max = stats.getMax();
        updateMinMax = false;
    }

    /**
     * Set the <code>value</code> for this <code>row</code> in this column. <code>value</code> can be null to
     * delete the previous value.
     */
    @Override
    public void set(Row row, Date value) {
        if (value != null) {
            values.put(row, value.longValue());
        } else {
            values.remove(row);
        }

        // Any change invalidates the cached min and max; they are recomputed lazily on the next
        // getMin or getMax.
        updateMinMax = true;
    }

    /**
     * Remove the value for this row in this table. This does <b>NOT</b> remove the row
     * itself from the <code>TabData</code>. It just put the row to null.
     */
    @Override
    public void remove(Row row) {
        values.remove(row);
        updateMinMax = true;
    }

    /**
     * Function to get the column data as a long array (missing values are written as Long.MIN_VALUE)
     */
    private long[] getAsArray() {
        // Long.MIN_VALUE marks missing rows in the array; it is still read back as a value unless
        // the row set lists that row.
        return getTable().getRows().stream().sequential().mapToLong(r -> values.getIfAbsent(r, Long.MIN_VALUE)).toArray();
    }

    /**
     * Function to set the column data from a long array
     */
    private void setAsArray(long[] data) {
        values.clear();

        int i = 0;
        for (Row row : getTable().getRows()) {
            // Assumes data has at least one entry per table row, in getRows() order, as written by
            // getAsArray.
            this.values.put(row, data[i++]);
        }

        updateMinMax = true;
    }

    /*
     * Column read/write operations
     */
    @Override
    public void readData(ICmdUnpacker reader) {
        // read the data array
        long[] v = reader.getPrimitive("data");

        // Every row first gets a value, Long.MIN_VALUE included; the row sets then restore the
        // nulls.
        setAsArray(v);

        // remove the values of the missing rows, if written
        int[] missing = reader.getPrimitive("dataMissing");
        if (missing != null) {
            // Row numbers read back are matched by getRowNumber(); this requires those numbers to
            // be unique.
            ImmutableMap<Integer, Row> rows = Maps.uniqueIndex(getTable().getRows(), Row::getRowNumber);

            for (int m : missing) {
                this.values.remove(rows.get(m));
            }
        }

        // keep only the values of the present rows, if written
        int[] present = reader.getPrimitive("dataPresent");

        if (present != null) {
            // Every row whose number is not listed loses its value.
            ImmutableIntSet set = IntSets.immutable.of(present);
            for (Row r : getTable().getRows()) {
                if (!set.contains(r.getRowNumber())) {
                    this.values.remove(r);
                }
            }
        }
    }

    @Override
    public void writeData(ICmdPacker colWriter) {
        // write the values of every row
        colWriter.add("data", getAsArray());

        ImmutableSet<Row> tableRows = getTable().getRows();

        // only continue if all rows are not present
        if (this.values.size() < tableRows.size()) {

            // write the smallest of the present and missing row sets

            IntHashSet presentSet = new IntHashSet(tableRows.size());
            IntHashSet missingSet = new IntHashSet(tableRows.size());

            // Numbers start at 1 and follow the iteration position, and readData compares them
            // with getRowNumber(); they only agree when row numbers are 1-based in that same
            // order.
            int i=1;
            for (Row row : tableRows) {
                if (values.containsKey(row)) {
                    presentSet.add(i++);
                } else {
                    missingSet.add(i++);
                }
            }

            // The shorter list is written; on a tie the present set is used.
            if (presentSet.size() <= missingSet.size()) {
                colWriter.add("dataPresent", presentSet.toArray());
            } else {
                colWriter.add("dataMissing", missingSet.toArray());
            }
        }
    }

}
