package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

import org.eclipse.collections.api.map.primitive.MutableObjectByteMap;
import org.eclipse.collections.api.set.primitive.ImmutableIntSet;
import org.eclipse.collections.impl.factory.primitive.IntSets;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectByteHashMap;
import org.eclipse.collections.impl.set.mutable.primitive.IntHashSet;

/**
 * A column for the {@link Boolean} type.
 * <p>
 * The column is implemented using a <code>MutableObjectByteMap<Row></code>: each value is stored as a byte, and rows
 * without a value are absent from the map (read as null).
 */
public class ColumnHashBoolean extends ColumnData<Boolean> {

    /**
     * The Map storing the boolean column values. 1 is for true, 0 is for false
     *
     */
    private final MutableObjectByteMap<Row> values = new ObjectByteHashMap<>();

    /**
     * Create a new column data to store boolean values
     */
    public ColumnHashBoolean(Table table) {
        super(table);
    }

    /**
     * Kind is an alias for the class type
     */
    @Override
    public Class<Boolean> getKind() {
        return Boolean.class;
    }

    /**
     * Get the value corresponding to this <code>row</code> or null if this is no value for this row.
     */
    @Override
    public Boolean get(Row row) {
        if (!values.containsKey(row)) {
            return null;
        }
        // Stored bytes are only 1 or 0; anything but 1 reads as false.
        return new Boolean(values.get(row) == 1);
    }

    /**
     * No min for a ColumnHash
     */
    @Override
    public Boolean getMin() {
        return null;
    }

    /**
     * No max for a ColumnHash
     */
    @Override
    public Boolean getMax() {
        return null;
    }

    /**
     * Set the <code>value</code> for this <code>row</code> in this column. <code>value</code> can be null to
     * delete the previous value.
     */
    @Override
    public void set(Row row, Boolean value) {
        if (value != null) {
            // Null cannot be held in a byte map, so absence from the map represents null.
            values.put(row, value ? (byte) 1 : (byte) 0);
        } else {
            values.remove(row);
        }
    }

    /**
     * Remove the value for this row in this table. This does <b>NOT</b> remove the row
     * itself from the <code>TabData</code>. It just put the row to null.
     */
    @Override
    public void remove(Row row) {
        values.remove(row);
    }

    /**
     * Function to get the column data as a boolean array
     */
    private boolean[] getAsArray() {
        ImmutableSet<Row> rows = getTable().getRows();
        boolean[] array = new boolean[rows.size()];

        int indx = 0;
        for (Row r : rows) {
            // Missing values become false here; the row number sets written next let the reader
            // restore them as null.
            array[indx++] = values.getIfAbsent(r, (byte) 0) == 1;
        }

        return array;
    }

    /**
     * Function to set the column data from a boolean array
     */
    private void setAsArray(boolean[] data) {
        values.clear();

        int i = 0;
        for (Row row : getTable().getRows()) {
            // Assumes data has at least one entry per table row, in getRows() order, as written by
            // getAsArray.
            this.values.put(row, data[i++] ? (byte) 1 : (byte) 0);
        }
    }

    /*
     * Column read/write operations
     */
    @Override
    public void readData(ICmdUnpacker reader) {
        // read the data array
        boolean[] v = reader.getPrimitive("data");

        // Every row first gets a value, then the missing or present lists restore the nulls.
        setAsArray(v);

        // remove the values of the missing rows, if written
        int[] missing = reader.getPrimitive("dataMissing");
        if (missing != null) {
            // Row numbers read back are matched by getRowNumber(); this requires those numbers to
            // be unique.
            ImmutableMap<Integer, Row> rows = Maps.uniqueIndex(getTable().getRows(), Row::getRowNumber);

            for (int m : missing) {
                values.remove(rows.get(m));
            }
        }

        // keep only the values of the present rows, if written
        int[] present = reader.getPrimitive("dataPresent");

        if (present != null) {
            // Every row whose number is not listed loses its value.
            ImmutableIntSet set = IntSets.immutable.of(present);
            for (Row r : getTable().getRows()) {
                if (!set.contains(r.getRowNumber())) {
                    values.remove(r);
                }
            }
        }
    }

    @Override
    public void writeData(ICmdPacker colWriter) {
        // write the values of every row (missing values are written as false)
        colWriter.add("data", getAsArray());

        ImmutableSet<Row> tableRows = getTable().getRows();

        // only continue if all rows are not present
        if (values.size() < tableRows.size()) {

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

            // The shorter list is written; e.g. 10 rows with 2 values write dataPresent {a,b}
            // instead of 8 missing numbers.
            if (presentSet.size() <= missingSet.size()) {
                colWriter.add("dataPresent", presentSet.toArray());
            } else {
                colWriter.add("dataMissing", missingSet.toArray());
            }
        }
    }

}
