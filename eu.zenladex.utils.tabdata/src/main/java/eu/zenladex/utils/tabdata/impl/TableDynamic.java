package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TableUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Table whose rows and columns can be added, removed, converted and edited after creation; every
 * public mutation marks the table dirty and then notifies listeners.
 */
public class TableDynamic extends Table implements ITableDynamic {
	static final String serializedClassName = "eu.zenladex.tables.TableDynamic";

	/**
	 * Holds the highest row number handed out so far; addRow uses incrementAndGet, so new rows are
	 * numbered from max + 1 and never reuse a number still held by a live row.
	 */
	private final AtomicInteger rowNumberGenerator;
	private TableLinked readOnlyTable;

	public TableDynamic() {
		this.rowNumberGenerator = new AtomicInteger();
	}

	public TableDynamic(ITable origTable) {
		super(origTable);
		this.rowNumberGenerator = updateRowNumberGenerator(getRows());
	}

	public TableDynamic(Iterable<Row> origRows, Iterable<IColumn<?>> origCols) {
		super(origRows, origCols);
		this.rowNumberGenerator = updateRowNumberGenerator(getRows());
	}

	/**
	 * Returns a generator seeded with the largest existing row number, or 0 for no rows, so rows
	 * 1, 4, 7 give a next row number of 8.
	 */
	private static AtomicInteger updateRowNumberGenerator(Iterable<Row> rows) {
		int maxRow = 0;
		for (Row r : rows) {
			if (r.getRowNumber() > maxRow) {
				maxRow = r.getRowNumber();
			}
		}
		return new AtomicInteger(maxRow);
	}

	/**
	 * Only these six kinds are storable; any other kind is reported and rejected with
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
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
		if (kind == Time.class)
			return (ColumnData<T>) new ColumnHashTime(this);
		String msg = "Unsupported type: " + kind;
		ErrorReport.report(msg);
		throw new IllegalArgumentException(msg);
	}

	@Override
	public Row addRow() {
		final Row row = createRow(rowNumberGenerator.incrementAndGet());
		// data was modified!
		markAsDirty();
		// notify data modification
		notifyListeners(TableUpdate.dataChange());
		return row;
	}

	@Override
	public <T> IColumn<T> addColumn(final Class<T> type, final String name) throws IllegalArgumentException {
		Preconditions.checkNotNull(type, "The type cannot be null");
		Preconditions.checkNotNull(name, "The name cannot be null");
		// add the column
		final DelegateColumn<T> col = addInnerColumn(type, name);
		// data was modified!
		markAsDirty();
		// notify names modification
		notifyListeners(TableUpdate.colAdd(col));
		return col;
	}

	@Override
	public <T> IColumn<T> duplicateColumn(final IColumn<T> oldCol) throws NullPointerException, IllegalArgumentException {
		Preconditions.checkNotNull(oldCol, "The column cannot be null");
		// Identity check: a column with the same name from another table is rejected.
		Preconditions.checkArgument(oldCol.getTable() == this, "The column must belong to this table!");
		// add the column
		DelegateColumn<T> newCol = addInnerColumn(oldCol.getKind(), JavaUtils.getUniqueProgressiveString(oldCol.getName() + "_", getColumnNames()));
		// copy the data
		for (Row row : getRows()) {
			// Null cells are skipped so the copy stays unset where the source was unset.
			T value = oldCol.get(row);
			if (value != null) {
				newCol.set(row, value);
			}
		}
		// data was modified!
		markAsDirty();
		// notify names modification
		notifyListeners(TableUpdate.colAdd(newCol));
		return newCol;
	}

	/**
	 * Remove a column from the table.<br>
	 * <b>Remark:</b> predicates must be taken into account, so the column removal will fail if
	 * the column is used in one of the predicates, in all the views of the table.
	 * 
	 * @param col
	 *            : the column to remove
	 * @throws NullPointerException
	 *             if col is null
	 * @throws IllegalArgumentException
	 *             if the column is not contained in the table
	 * @throws IllegalStateException
	 *             if the column is been used by a predicate
	 */
	@Override
	public void remove(IColumn<?> col) {
		// A null col fails here with NullPointerException when getTable is called.
		Preconditions.checkArgument(col.getTable() == this, "The table does not contain the specified column");
		// All views are checked before anything is removed, so a refused removal leaves the table
		// unchanged.
		for (Map.Entry<String, IView> e : viewsName.entrySet()) {
			for (TableFilter p : e.getValue().getPredicates()) {
				if (p.dependsOn().contains(col)) {
					throw new IllegalStateException("Cannot remove the column: it is used by a predicate in view " + e.getKey());
				}
			}
		}
		// remove column
		super.remove(col);
		// data was modified!
		markAsDirty();
		// notify data modification
		notifyListeners(TableUpdate.colDel(col));
	}

	@Override
	public <T> IColumn<T> replace(final IColumn<?> oldColumn, final Class<T> type) throws IllegalStateException {
		// Listeners are told about the removal and the addition from inside innerReplace, before
		// the new column is put back into the views.
		final IColumn<T> col = innerReplace(oldColumn, type, c -> {
			notifyListeners(TableUpdate.colDel(oldColumn));
			notifyListeners(TableUpdate.colAdd(c));
		});
		// data was modified!
		markAsDirty();
		return col;
	}

	/**
	 * Column data conversion.<br>
	 * Notifies the table of the data update.
	 *
	 * @param oldColumn
	 *            : the old column
	 * @param type
	 *            : the new type
	 * @return the IColumn with the data conversion
	 */
	@Override
	public <T> IColumn<T> convert(IColumn<?> oldColumn, Class<T> type) {
		// Values are converted before the old column is removed, because the old data is gone once
		// innerReplace runs.
		final ImmutableSortedSet<Row> rows = getRows();
		final Map<Row, T> convertedData = Maps.newHashMapWithExpectedSize(rows.size());
		rows.forEach(row -> {
			// A null cell, or a value with no compatible form in the new type, becomes null.
			final T data = Optional.ofNullable(oldColumn.get(row)).flatMap(v -> TableUtils.getCompatibleValue(type, v)).orElse(null);
			convertedData.put(row, data);
		});

		final IColumn<T> col = innerReplace(oldColumn, type, c -> {
			// The converted values are stored before the colDel/colAdd notifications, so listeners
			// already see the filled column.
			convertedData.entrySet().stream().forEach(e -> innerPut(e.getKey(), c, e.getValue()));
			notifyListeners(TableUpdate.colDel(oldColumn));
			notifyListeners(TableUpdate.colAdd(c));
		});
		// data was modified!
		markAsDirty();
		return col;
	}

	@Override
	public <T> void put(final Row row, final IColumn<T> column, final T value) throws NullPointerException, IllegalArgumentException {
		innerPut(row, column, value);
		// data was modified!
		markAsDirty();
		// notify data modification
		notifyListeners(TableUpdate.dataChange(column));
	}

	@Override
	public <T> void put(IColumn<T> column, Map<Row, T> values) {
		// Each entry is checked by innerPut; one bad entry stops the loop with the earlier entries
		// already written and no notification sent.
		values.entrySet().stream().forEach(e -> innerPut(e.getKey(), column, e.getValue()));
		// data was modified!
		markAsDirty();
		// notify data modification
		notifyListeners(TableUpdate.dataChange(column));
	}

	/**
	 * Set the value associated to this pair (Row,IColumn)
	 * 
	 * @param <T>
	 *            : the column type
	 * @param row
	 *            : the row Object
	 * @param column
	 *            : the column Object to filter
	 * @param value
	 *            : the value Object
	 * @throws NullPointerException
	 *             if row or column are null
	 * @throws IllegalArgumentException
	 *             if the row/column does not belong to this table or value is not compatible with the column type
	 * @throws IllegalArgumentException
	 *             if the column is not an {@link DelegateColumn<T>} (must be created by the table)
	 */
	private <T> void innerPut(final Row row, final IColumn<T> column, final T value) {
		Preconditions.checkNotNull(row, "row cannot be null");
		Preconditions.checkArgument(row.getTable() == this, "The row does not belong to this table");
		// Having the same table is not enough: a deleted row still refers to this table but is no
		// longer contained.
		Preconditions.checkArgument(contains(row), "The row has not been added to this table");
		Preconditions.checkNotNull(column, "column cannot be null");
		Preconditions.checkArgument(column.getTable() == this, "the column does not belong to this table");
		// Only columns created by this table can store data; derived or foreign IColumn
		// implementations are refused.
		Preconditions.checkArgument(column instanceof DelegateColumn<?>, "Cannot use a custom column type");
		Preconditions.checkArgument(value == null || column.getKind().isInstance(value),
				"the Value must be either null or compliant with type " + column.getKind().getName());
		((DelegateColumn<T>) column).set(row, value);
	}

	/**
	 * Convert a column to a new type<br>
	 * Notifies the table of the structure update.<br>
	 * Caution: this action removes the old column and adds the new column <b>at the same position</b> into the table as
	 * well as in the views where the old column was. Position is used in
	 * <code>toString()</code> for example, with the
	 * names headers row.
	 *
	 * @param oldColumn
	 *            : the old column
	 * @param type
	 *            : the new type
	 * @param afterColumnCreated
	 *            : consumer called once the old column has been removed and the new one created, before it is added
	 *            to the views
	 * @return the IColumn <b>with no data</b>
	 */
	private <T> IColumn<T> innerReplace(final IColumn<?> oldColumn, final Class<T> type, final Consumer<Column<T>> afterColumnCreated) throws IllegalStateException {
		// Checks run before anything changes, so a predicate conflict leaves the table and its
		// views untouched.
		Preconditions.checkArgument(oldColumn.getTable() == this, "The table does not contain the specified column");
		Preconditions.checkNotNull(type, "The type cannot be null");
		Preconditions.checkNotNull(afterColumnCreated);
		// check the predicates
		for (Map.Entry<String, IView> e : viewsName.entrySet()) {
			for (TableFilter p : e.getValue().getPredicates()) {
				if (p.dependsOn().contains(oldColumn)) {
					throw new IllegalStateException("Cannot replace the column: it is used by a predicate in view " + e.getKey());
				}
			}
		}
		final String name = oldColumn.getName();
		// save column position
		final int index = getColumnIndex(oldColumn);
		// find views containing the column, and save ranks
		final ImmutableMap.Builder<IView, Integer> builder = ImmutableMap.builder();
		for (IView view : nameViews.keySet()) {
			final int viewIndex = view.getColumns().indexOf(oldColumn);
			if (viewIndex < 0)
				continue;
			builder.put(view, viewIndex);
		}
		final Map<IView, Integer> indicesMap = builder.build();
		// remove the old column
		super.remove(oldColumn);
		// add a new column at its position with new type
		final DelegateColumn<T> col = addInnerColumn(type, name, index);
		// notify listeners
		afterColumnCreated.accept(col);
		// add the column to same views, at same position as the original
		for (Map.Entry<IView, Integer> entry : indicesMap.entrySet()) {
			final IView view = entry.getKey();
			final Integer viewIndex = entry.getValue();
			// update views
			List<IColumn<?>> columns = Lists.newArrayList(view.getColumns());
			// Drops the new column if it is already in the view, so the add below cannot leave it
			// listed twice.
			columns.remove(col);
			// add at index!
			columns.add(viewIndex, col);
			// update the view
			view.setColumns(ImmutableList.copyOf(columns));
		}
		return col;
	}

	/**
	 * Remove a row from the table.<br>
	 * Delete data associated to this row
	 * <p>
	 * Notifies modification to the listeners
	 * 
	 * @param row
	 *                : the row to remove
	 */
	@Override
	public void delete(Row row) {
		// The row leaves the table before its cells are cleared; each column removal may fire
		// listeners while the row is already gone.
		deleteRow(row);
		// remove the data associated to the row
		for (IColumn<?> col : getColumns()) {
			// may trigger listeners
			((Column<?>) col).remove(row);
		}
		// data was modified!
		markAsDirty();
		// notify rows modification
		notifyListeners(TableUpdate.dataChange());
	}

	@Override
	public void delete(Iterable<Row> rows) {
		for (Row row : rows) {
			deleteRow(row);
			// remove the data associated to the row
			for (IColumn<?> col : getColumns()) {
				// may trigger listeners
				((Column<?>) col).remove(row);
			}
		}
		// data was modified!
		markAsDirty();
		// notify rows modification
		notifyListeners(TableUpdate.dataChange());
	}

	@Override
	public void read(ICmdUnpacker reader) throws SerializeException {
		super.read(reader);
		// Reseeds after deserialization so rows created next do not collide with the row numbers
		// just read.
		this.rowNumberGenerator.set(updateRowNumberGenerator(getRows()).get());
	}

	@Override
	public ITable getReadOnlyTable() {
		// Created lazily and cached, so every caller shares the same linked view of this table.
		if (this.readOnlyTable == null) {
			this.readOnlyTable = new TableLinked(this);
		}
		return this.readOnlyTable;
	}
}
