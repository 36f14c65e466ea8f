/*
 * Wraps another ITable and passes most calls straight to it: rows, columns, values, views, table
 * listeners, property listeners, derived-column settings, dirty state and writing. Because it
 * keeps only a reference and no copy, it always shows the wrapped table's current content.
 * TableDynamic.getReadOnlyTable builds one wrapper on its first call and returns that same
 * instance after that. A few calls are not passed on: column renaming returns false, delete() does
 * nothing, and reading from a serialized stream always fails.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableSortedSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

final class TableLinked implements ITable, IModelObject {
	static final String serializedClassName = "eu.zenladex.tables.TableStatic";

	/**
	 * The wrapped table, set once in the constructor and the target of each forwarded call; there
	 * is no null check here, so a null argument fails only when a forwarding method is first
	 * called.
	 */
	private final ITable original;

	public TableLinked(ITable original) {
		this.original = original;
	}

	@Override
	public ImmutableSortedSet<Row> getRows() {
		return original.getRows();
	}

	@Override
	public Optional<Row> getRow(int rowId) {
		return original.getRow(rowId);
	}

	@Override
	public boolean renameColumn(IColumn<?> col, String newName) {
		// Refuses every rename without touching the wrapped table; the false result tells the
		// caller that nothing changed, whatever column or name is passed.
		return false;
	}

	@Override
	public List<IColumn<?>> getColumns() {
		return original.getColumns();
	}

	@Override
	public IColumn<?> getColumn(String name) {
		return original.getColumn(name);
	}

	@Override
	public Set<String> getColumnNames() {
		return original.getColumnNames();
	}

	@Override
	public <T> IDerivedColumn<T> addDerivedColumn(Class<T> kind, String name) {
		return original.addDerivedColumn(kind, name);
	}

	@Override
	public void setComputeDerivedColumns(boolean value) {
		original.setComputeDerivedColumns(value);
	}

	@Override
	public boolean isComputeDerivedColumns() {
		return original.isComputeDerivedColumns();
	}

	@Override
	public boolean isDirty() {
		return original.isDirty();
	}

	@Override
	public void saved() {
		original.saved();
	}

	@Override
	public <T> T get(Row row, IColumn<T> column) throws NullPointerException {
		return original.get(row, column);
	}

	@Override
	public IView addView(String name) throws NullPointerException, IllegalArgumentException {
		return original.addView(name);
	}

	@Override
	public IView getView(String name) throws NullPointerException, IllegalArgumentException, NoSuchElementException {
		return original.getView(name);
	}

	@Override
	public void deleteView(String name) throws NoSuchElementException, NullPointerException, IllegalArgumentException {
		original.deleteView(name);
	}

	@Override
	public void renameView(String oldName, String newName) throws NullPointerException, IllegalArgumentException {
		original.renameView(oldName, newName);
	}

	@Override
	public Set<IView> getViews() {
		return original.getViews();
	}

	@Override
	public Set<String> getViewsNames() {
		return original.getViewsNames();
	}

	@Override
	public IDisposable registerListener(ITableListener l) {
		original.registerListener(l);
		// Registers the listener on the wrapped table and returns a handle whose disposal removes
		// that same listener from it, the same as calling removeListener(l) on this wrapper.
		return () -> original.removeListener(l);
	}

	@Override
	public void removeListener(ITableListener l) {
		original.removeListener(l);
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// The wrapped table does all the writing, so the stream holds exactly what writing that
		// table directly would produce.
		original.write(writer);
	}

	public void read(ICmdUnpacker reader) throws SerializeException {
		// The error is reported first, then a SerializeException with reason WRONG_CLASS is
		// thrown, so neither this wrapper nor the wrapped table takes in any data.
		ErrorReport.report("LinkedTable should be deserialized as static tables");
		throw new SerializeException("Cannot deserialize a LinkedTable", SerializeException.REASON.WRONG_CLASS);
	}

	@Override
	public String toString() {
		return original.toString();
	}

	/**
	 * The body is empty: deleting the wrapper neither deletes nor changes the wrapped table.
	 */
	@Override
	public void delete() {
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		original.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		original.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		original.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		original.removePropertyChangeListener(listener);
	}
}
