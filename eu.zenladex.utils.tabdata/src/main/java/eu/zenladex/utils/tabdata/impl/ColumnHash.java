package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.Maps;

import eu.zenladex.utils.tabdata.Row;

import java.util.Map;

/**
 * A simple column: can store any type of objects
 */
public abstract class ColumnHash<T> extends ColumnData<T> {

    /**
     * The table data : every values, accessible by his (table) row.
     */
    protected final Map<Row, T> values = Maps.newHashMap();

    /**
     * Create a new column data to store objects of type <code>T</code>.
     */
    public ColumnHash(Table table) {
        super(table);
    }

    /**
     * Get the value corresponding to this <code>row</code> or null if this is no value for this row.
     */
    @Override
    public T get(Row row) {
        // A null result means either no entry or an explicitly stored null; HashMap allows both.
        return values.get(row);
    }

    /**
     * Set the <code>value</code> for this <code>row</code> in this column.
     */
    @Override
    public void set(Row row, T value) {
        // Unlike the primitive columns, a null value is stored as an entry instead of removing the
        // row.
        values.put(row, value);
    }

    /**
     * Remove the value for this row in this table. This does <b>NOT</b> remove the row
     * itself from the <code>TabData</code>. It just put the row to null.
     */
    @Override
    public void remove(Row row) {
        // Only the cell is dropped; the row stays in the table.
        values.remove(row);
    }

}
