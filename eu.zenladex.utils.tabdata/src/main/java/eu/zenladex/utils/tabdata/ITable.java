package eu.zenladex.utils.tabdata;

import com.google.common.collect.ImmutableSortedSet;

import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.model.IDirtyableObject;
import eu.zenladex.utils.serialize.ISerializable;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

/**
 * Define the contract of a table
 *
 *
 */
public interface ITable extends ISerializable, IDirtyableObject {
	public List<IColumn<?>> getColumns();

	public IColumn<?> getColumn(String colName);

	public Set<String> getColumnNames();

	/**
	 * Renames this column to the new name, if possible.
	 * 
	 * @param col
	 *            column to rename
	 * @param newName
	 *            new name
	 * @return whether it was possible to rename this column
	 */
	public boolean renameColumn(IColumn<?> col, String newName);

	/**
	 * True only when getRow finds a row with this id.
	 */
	public default boolean hasRow(int id) {
		return getRow(id).isPresent();
	}

	public ImmutableSortedSet<Row> getRows();

	/**
	 * Empty when no row has this id.
	 */
	public Optional<Row> getRow(int id);

	/**
	 * Returns the value for the passed column and the passed row if any
	 *
	 * @param row
	 * @param col
	 */
	public <T> T get(Row row, IColumn<T> col);

	/**
	 * @return whether the table was modified since the last time it was saved.
	 */
	@Override
	public boolean isDirty();

	/**
	 * Method to inform the table that the changes were saved: any later
	 * modification will trigger again the isDirty() property.
	 */
	public void saved();

	/**
	 * Adds a new derived column (expression based) to this table
	 * 
	 * @param kind
	 * @param name
	 */
	public <T> IDerivedColumn<T> addDerivedColumn(Class<T> kind, String name);

	public Set<IView> getViews();

	public Set<String> getViewsNames();

	/**
	 * Throws NoSuchElementException when no view has this name.
	 */
	public IView getView(String name) throws NoSuchElementException;

	public void renameView(String oldName, String newName);

	/**
	 * Throws NoSuchElementException when no view has this name.
	 */
	public void deleteView(String name) throws NoSuchElementException;

	/**
	 * Adds a new view to this table
	 * 
	 * @param viewName
	 */
	public IView addView(String viewName);

	/**
	 * Method to inform that this table is disposed
	 */
	public void delete();

	/**
	 * Sets the activation of the computation of the value of derived columns after
	 * every addition/insertion/deletion etc.
	 *
	 * @param compute
	 */
	public void setComputeDerivedColumns(boolean compute);

	/**
	 * Returns whether the computation of the value of derived columns is done after
	 * every addition/insertion/deletion etc.
	 */
	public boolean isComputeDerivedColumns();

	/**
	 * Disposing the returned handle removes the listener, the same as calling removeListener.
	 */
	public IDisposable registerListener(ITableListener l);

	public void removeListener(ITableListener l);
}
