package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.IColumnData;
import eu.zenladex.utils.tabdata.Row;

/**
 * The minimal abstract structure to store the data of a column.
 */
public abstract class ColumnData<T> implements IColumnData<T> {

    /**
     * The <code>Table</code> that contains this column data.
     */
    protected final Table table;

    /**
     * Create a new table column to store objects of type <code>T</code>.
     */
    public ColumnData(Table table) {
        // The table is fixed for the life of this data; getTable() always returns it.
        this.table = table;
    }

    @Override
    public final Table getTable() {
        return table;
    }

    @Override
    public abstract Class<T> getKind();

    @Override
    public abstract T get(Row row);

    @Override
    public abstract T getMin();

    @Override
    public abstract T getMax();

    @Override
    public abstract void set(Row row, T data);

    @Override
    public abstract void remove(Row row);

    /*
     * Serialization methods
     */
    protected abstract void readData(ICmdUnpacker reader);

    protected abstract void writeData(ICmdPacker writer);

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (Row row : getTable().getRows()) {
            // One line per row in table row order; missing values print as "null".
            builder.append(get(row) + "\n");
        }

        return builder.toString();
    }

}
