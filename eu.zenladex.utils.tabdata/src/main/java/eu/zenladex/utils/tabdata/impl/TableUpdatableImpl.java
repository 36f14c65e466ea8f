/*
 * Table whose content is replaced by updates that map column names to arrays of values. Each
 * update grows or shrinks the row set to the longest array, creates, retypes or drops columns to
 * match the map, fills the values, then notifies table listeners and finally refresh listeners. A
 * lock flag turns updates and refresh requests into no-ops, and a refresh manager performs
 * refreshes on request; requestAndWaitForUpdate waits on a refresh listener until a refresh is
 * signalled. Columns are serialized with their name and class name and rebuilt through the
 * validated column creation path.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Primitives;

import eu.zenladex.gui.types.Date;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableUpdatable;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class TableUpdatableImpl extends Table implements ITableUpdatable {

    static final String serializedClassName = "eu.zenladex.tables.TableUpdatable";

    /**
     * Whether or not the table can be updated
     */
    private boolean locked;

    private RefreshManager refresh;

    /**
     * Synchronized so listeners can be added and removed from several threads; the LinkedList
     * accepts the same listener twice, and one remove drops only one copy.
     */
    private final Collection<IRefreshListener> refreshListeners = Collections
            .synchronizedCollection(new LinkedList<IRefreshListener>());

    @Override
    public IDisposable registerRefreshListener(final IRefreshListener l) {
        refreshListeners.add(l);
        // Disposing the returned handle simply calls removeRefreshListener for this listener.
        return () -> removeRefreshListener(l);
    }

    @Override
    public void removeRefreshListener(final IRefreshListener l) {
        refreshListeners.remove(l);
    }

    protected void notifyRefreshListeners() {
        // Iterates over a snapshot array, so a listener may unregister itself or others during its
        // callback; an exception from one listener is reported and the remaining listeners are
        // still called.
        for (final IRefreshListener l : refreshListeners.toArray(new IRefreshListener[0])) {
            try {
                l.tableRefreshed();
            } catch (final Exception e) {
                ErrorReport.report("Error in notifying refresh update", e);
            }
        }
    }

    private final Map<String, Object> metadata = Maps.newHashMap();

    @Override
    protected <T> ColumnData<T> createColumnData(Class<T> kind) {
        if (kind == Double.class)
            return (ColumnData<T>) new ColumnHashDouble(this);
        if (kind == Integer.class)
            return (ColumnData<T>) new ColumnHashInteger(this);
        if (kind == Boolean.class)
            return (ColumnData<T>) new ColumnHashBoolean(this);
        if (kind == String.class)
            return (ColumnData<T>) new ColumnHashString(this);
        if (kind == Date.class)
            return (ColumnData<T>) new ColumnHashDate(this);

        String msg = "Unsupported type: " + kind;
        ErrorReport.report(msg);
        throw new IllegalArgumentException(msg);
    }

    @Override
    public void setLocked(final boolean locked) {
        // Only affects calls that start afterwards; an update already past its isLocked check runs
        // to completion.
        this.locked = locked;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }


    @Override
    public Iterable<String> getMetadataKeys() {
        return Collections.unmodifiableSet(metadata.keySet());
    }

    @Override
    public Object getMetadata(final String key) {
        final Object value = metadata.get(key);
        if (value == null) {
            ErrorReport.report("No metadata associated to the key '" + key + "'");
        }
        return value;
    }

    @Override
    public void putMetadata(final String key, final Object value) {
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
    }

    @Override
    public void provideUpdate(Optional<Map<String, Object>> newData) {
        // A locked table returns at once, without notifying refresh listeners.
        if (isLocked())
            return;
        // Do nothing if no data is provided
        newData.ifPresent(data -> doUpdate(data));
        // Refresh listeners are told even when the Optional is empty, so anyone waiting for a
        // refresh is still released.
        notifyRefreshListeners();
    }

    @Override
    public void provideUpdate(
            Optional<Map<String, Object>> newData,
            LambdaUtils.ParametrizedCallable<Iterable<Row>> aboutToRemove,
            LambdaUtils.ParametrizedCallable<Iterable<Row>> added
    ) {
        if (isLocked())
            return;
        // Do nothing if no data is provided
        newData.ifPresent(data -> {
            // doUpdate deletes the rows past the longest array of the update.
            int nRows = data.values().stream().filter(v -> v != null).mapToInt(Array::getLength).max().orElse(0);
            // The filter is a lazy view over the live row set, so the callback must iterate it
            // during the call, while those rows still exist.
            aboutToRemove.call(Iterables.filter(getRows(), row -> row.getRowNumber() > nRows));
            Set<Row> rowsAdded = doUpdate(data);
            added.call(rowsAdded);
        });
        notifyRefreshListeners();
    }

    protected Set<Row> doUpdate(Map<String, Object> newData) {
        // Collects only rows created by this update for the added callback; existing rows that are
        // merely refilled are not included.
        Set<Row> rowsAdded = Sets.newHashSet();
        List<IColumn<?>> colAdded = Lists.newLinkedList();

        // Columns not named in the update stay in this map and are dropped at the end; a retyped
        // column is put back so it is dropped and announced too.
        Map<String, IColumn<?>> oldCols = Maps.newHashMap();
        IColumn<?> col;
        for (IColumn<?> _col : this.getColumns())
            oldCols.put(_col.getName(), _col);

        // Grows to the longest array seen so far, so rows are added step by step as longer arrays
        // appear during the loop.
        int nRows = 0;
        for (Map.Entry<String, Object> entry : newData.entrySet()) {
            String colName = entry.getKey();
            Object data = entry.getValue();
            if (data == null) {
                ErrorReport.report("No update on data received");
                continue;
            }
            // Update data length We suppose no null exist.
            nRows = Math.max(nRows, Array.getLength(data));
            // Creates rows numbered from the current count plus one up to nRows: a 2-row table
            // receiving a 5-long array gets rows 3, 4 and 5.
            for (int i = this.getNumRows(); i < nRows; i++)
                rowsAdded.add(this.createRow(i + 1));

            // Find or create type. We suppose type can change
            Class<?> colType = Primitives.wrap(data.getClass().getComponentType());
            col = oldCols.remove(colName);
            // Type changed: the old column is removed at once, to free its name for the new one,
            // and put back so listeners hear of its removal below.
            if (col != null && col.getKind() != colType) {
                this.remove(col);
                oldCols.put(colName, col);
                col = null;
            }
            if (col == null) { // create a new column
                // The new column is recorded so its colAdd event is sent after all removal events.
                col = this.addInnerColumn(colType, colName);
                colAdded.add(col);
            }
            // Fills values in the order getRows() yields the rows; an array shorter than the row
            // count leaves this column's remaining rows unset by this call.
            this.setValues((Column) col, data);
        }

        // Delete unused row
        if (nRows < this.getNumRows())
            for (Row row : this.getRows())
                if (row.getRowNumber() > nRows)
                    this.deleteRow(row);

        // The table is marked dirty before any listener hears of the change.
        markAsDirty();

        // Delete remaining columns
        for (IColumn<?> _col : oldCols.values()) {
            this.remove(_col);
            notifyListeners(TableUpdate.colDel(_col));
        }
        // Notify changes
        for (IColumn<?> c : colAdded)
            notifyListeners(TableUpdate.colAdd(c));
        notifyListeners(TableUpdate.dataChange());

        return rowsAdded;
    }

    @Override
    protected final <T> DelegateColumn<T> createInnerColumn(Class<T> kind, String name) {
        if (name != null)
            name = name.trim();
        if (Strings.isNullOrEmpty(name)) {
            ErrorReport.reportWithStack("Empty column name");
            throw new IllegalArgumentException("Empty Column Name");
        }
        if (!JavaUtils.namespaceValidator.matcher(name).matches()) {
            ErrorReport.reportWithStack("Invalid column name or namespace " + name);
            throw new IllegalArgumentException("Invalid Column Name or Namespace " + name);
        }
        if (colsName.containsKey(name)) {
            ErrorReport.reportWithStack("Duplicate column name " + name);
            throw new IllegalArgumentException("Duplicate Column Name" + name);
        }

        ColumnData<T> data = this.createColumnData(kind);

        DelegateColumn<T> col = new DelegateColumn<>(data);

        // Registered under the trimmed name, so later duplicate checks compare trimmed names.
        colsName.put(name, col);

        return col;
    }

    private void setValues(final Column col, final Object data) {
        // Only boolean, double, int and String arrays are filled; for any other type the error is
        // reported and no values are set.
        if (data instanceof boolean[]) {
            boolean[] vdata = (boolean[]) data;
            int i = 0;
            for (final Row row : this.getRows()) {
                // Stops as soon as the array runs out, so only the first vdata.length rows in
                // iteration order receive values.
                if (i == vdata.length)
                    break;
                col.set(row, vdata[i++]);
            }
        } else if (data instanceof double[]) {
            int i = 0;
            double[] vdata = ((double[]) data);
            for (final Row row : this.getRows()) {
                if (i == vdata.length)
                    break;
                col.set(row, vdata[i++]);
            }
        } else if (data instanceof int[]) {
            int i = 0;
            int[] vdata = ((int[]) data);
            for (final Row row : this.getRows()) {
                if (i == vdata.length)
                    break;
                col.set(row, vdata[i++]);
            }
        } else if (data instanceof String[]) {
            int i = 0;
            String[] vdata = ((String[]) data);
            for (final Row row : this.getRows()) {
                if (i == vdata.length)
                    break;
                col.set(row, vdata[i++]);
            }
        } else
            ErrorReport.report("Unsupported data type: " + JavaUtils.getClassName(data));
    }

    @Override
    public void setRefreshManager(final RefreshManager refresh) {
        // The previous manager is disposed before it is replaced; passing null disposes it and
        // leaves no manager set.
        if (this.refresh != null)
            this.refresh.dispose();
        this.refresh = refresh;
    }

    @Override
    public RefreshManager getRefreshManager() {
        return refresh;
    }

    @Override
    public void requestUpdate() {
        if (isLocked())
            return;
        // Without a manager the request is reported with a stack and nothing else happens.
        if (refresh != null)
            refresh.requestRefresh();
        else
            ErrorReport.reportWithStack("refreshManager is null");
    }

    @Override
    public void requestAndWaitForUpdate() {
        if (isLocked())
            return;
        if (refresh != null) {
            // Registered before the refresh is requested, so a refresh that completes immediately
            // is still seen by the listener.
            final TableUtils.RefreshListener l = new TableUtils.RefreshListener();
            try {
                registerRefreshListener(l);
                refresh.requestRefresh();
                l.waitRefresh();
            } catch (final Exception e) {
                // Failures, including those while waiting, are reported rather than rethrown; the
                // finally block unregisters the listener in every case.
                ErrorReport.report(e);
            } finally {
                removeRefreshListener(l);
            }
        } else {
            ErrorReport.reportWithStack("refreshManager is null");
        }
    }

    @Override
    protected void readCols(final ICmdUnpacker reader) {
        try {
            Iterable<ICmdUnpacker> colReaders = reader
                    .getSections(COLUMN);
            for (ICmdUnpacker colReader : colReaders) {
                String name = colReader.getPrimitive(COLUMN_NAME);
                // The kind is stored as a fully qualified class name, as writeCols writes it, and
                // is loaded with Class.forName; an unknown name throws and ends in the
                // SerializeException below.
                Class<?> kind = Class.forName(colReader.getPrimitive(
                        COLUMN_KIND, String.class));
                DelegateColumn<?> col = addInnerColumn(kind, name);
                col.readData(colReader);
            }
        } catch (Exception e) {
            // Any failure is reported, then rethrown as a SerializeException with reason UNKNOWN;
            // columns added before the failure remain in the table.
            ErrorReport.report(e);
            throw new SerializeException("Error while reading the columns: "
                    + e.getMessage(), SerializeException.REASON.UNKNOWN);
        }
    }

    @Override
    protected void writeCols(final ICmdPacker writer) {
        for (final IColumn<?> c : getColumns()) {
            ICmdPacker colWriter = writer.addSection(COLUMN);
            colWriter.add(COLUMN_NAME, c.getName());
            // Each column gets its own section holding its name, its class name and its data, the
            // layout readCols expects; the column is cast to Column to write that data.
            colWriter.add(COLUMN_KIND, c.getKind().getName());
            ((Column<?>) c).writeData(colWriter);
        }
    }
}
