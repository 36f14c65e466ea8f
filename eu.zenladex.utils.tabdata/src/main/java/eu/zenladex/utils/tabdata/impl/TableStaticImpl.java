/*
 * Table that keeps a map of string keys to metadata values next to its rows and columns, and
 * serializes that map with them. Columns are backed by hash-based column data for six boxed value
 * kinds, and any other kind is reported and rejected. Metadata is written as one section per entry
 * before the inherited table body and is read back in the same order, so read and write must stay
 * mirrored. Only String, Double, Integer and Boolean metadata values can be written.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.Maps;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableStatic;
import eu.zenladex.utils.tabdata.Row;

import java.util.Collections;
import java.util.Map;

/**
 * Same as a Table but holds metadata that is serialized along with it
 */
public class TableStaticImpl extends Table implements ITableStatic {
 
    static final String serializedClassName = "eu.zenladex.tables.TableStatic";

    private static final String METADATA = "metadata";

    private static final String METADATA_KEY = "key";

    private static final String METADATA_VALUE = "value";

    /**
     * Never holds a null value, because putMetadata turns a null into a removal; a null from
     * getMetadata therefore means the key is absent.
     */
    private final Map<String, Object> metadata = Maps.newHashMap();

    public TableStaticImpl(final ITable orig) {
        super(orig);
    }

    public TableStaticImpl(final Iterable<Row> origRows, final Iterable<IColumn<?>> origCols) {
        super(origRows, origCols);
    }

    /**
     * Empty TableStatic
     */
    private TableStaticImpl() {
    }

    @Override
    protected <T> ColumnData<T> createColumnData(Class<T> kind) {
        if (kind == Double.class)
            return (ColumnData<T>) new ColumnHashDouble(this);
        if (kind == Integer.class)
            return (ColumnData<T>) new ColumnHashInteger(this);
        if (kind == String.class)
            return (ColumnData<T>) new ColumnHashString(this);
        if (kind == Boolean.class)
            return (ColumnData<T>) new ColumnHashBoolean(this);
        if (kind == Date.class)
            return (ColumnData<T>) new ColumnHashDate(this);
        if (kind == Time.class)
            return (ColumnData<T>) new ColumnHashTime(this);

        String msg = "Unsupported type: " + kind;
        ErrorReport.report(msg);
        throw new IllegalArgumentException(msg);
    }

    @Override
    public Iterable<String> getMetadataKeys() {
        // Read-only live view of the keys: later putMetadata calls show through it, but callers
        // cannot remove keys through it.
        return Collections.unmodifiableSet(this.metadata.keySet());
    }

    @Override
    public Object getMetadata(final String key) {
        final Object value = this.metadata.get(key);
        // A missing key is only reported, not thrown, so callers receive null and must handle it
        // themselves.
        if (value == null) {
            ErrorReport.report("No metadata associated to the key '" + key + "'");
        }
        return value;
    }

    @Override
    public void putMetadata(final String key, final Object value) {
        // A null value deletes the key instead of storing null, which keeps getMetadata's null
        // meaning "absent".
        if (value == null) {
            this.metadata.remove(key);
        } else {
            this.metadata.put(key, value);
        }
    }

    @Override
    public void read(final ICmdUnpacker reader) throws SerializeException {
        // Each metadata section holds one key and one value; a section missing either is reported
        // and skipped, and the remaining sections are still read.
        final Iterable<ICmdUnpacker> mReaders = reader.getSections(TableStaticImpl.METADATA);
        for (final ICmdUnpacker mReader : mReaders) {
            String key = mReader.getPrimitive(TableStaticImpl.METADATA_KEY);
            if (key == null) {
                ErrorReport.report("Error while reading the metadata key");
            }
            Object value = mReader.getPrimitive(TableStaticImpl.METADATA_VALUE);
            if (value == null) {
                ErrorReport.report("Error while reading the metadata value");
            }
            if (key != null && value != null) {
                this.metadata.put(key, value);
            }
        }
        // Metadata is restored before the inherited columns and rows, in the same order write
        // emits them.
        super.read(reader);
    }

    @Override
    public void write(final ICmdPacker writer) throws SerializeException {
        for (final Map.Entry<String, Object> e : this.metadata.entrySet()) {
            ICmdPacker mWriter = writer.addSection(TableStaticImpl.METADATA);
            mWriter.add(TableStaticImpl.METADATA_KEY, e.getKey());
            // Only these four value types are written; for any other value the error is reported
            // and the section is left holding only its key.
            if (e.getValue() instanceof String) {
                mWriter.add(TableStaticImpl.METADATA_VALUE, (String) e.getValue());
            } else if (e.getValue() instanceof Double) {
                mWriter.add(TableStaticImpl.METADATA_VALUE, ((Double) e.getValue()).doubleValue());
            } else if (e.getValue() instanceof Integer) {
                mWriter.add(TableStaticImpl.METADATA_VALUE, ((Integer) e.getValue()).intValue());
            } else if (e.getValue() instanceof Boolean) {
                mWriter.add(TableStaticImpl.METADATA_VALUE, ((Boolean) e.getValue()).booleanValue());
            } else {
                ErrorReport.report("Unhandled metadata type");
            }
        }
        super.write(writer);
    }
}
