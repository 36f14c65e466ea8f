package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Primitives;

import eu.zenladex.gui.types.Date;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITableReloadable;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Table whose content is replaced wholesale by provideUpdate, with a ReloadManager supplying
 * refreshes.
 */
public class TableReloadableImpl extends Table implements ITableReloadable {
	static final String serializedClassName = "eu.zenladex.tables.TableReloadable";

	private ReloadManager reload;

	public TableReloadableImpl() {
	}

	/**
	 * Only double, integer, string and date columns are allowed here; boolean and time are
	 * rejected.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T> ColumnData<T> createColumnData(Class<T> kind) {
		if (kind == Double.class)
			return (ColumnData<T>) new ColumnHashDouble(this);
		if (kind == Integer.class)
			return (ColumnData<T>) new ColumnHashInteger(this);
		if (kind == String.class)
			return (ColumnData<T>) new ColumnHashString(this);
		if (kind == Date.class)
			return (ColumnData<T>) new ColumnHashDate(this);
		String msg = "Unsupported type: " + kind;
		ErrorReport.report(msg);
		throw new IllegalArgumentException(msg);
	}

	/**
	 * The table data are updated.
	 * 
	 * @param newData
	 *            : the current table data
	 *            <p>
	 *            Structure is:
	 *            <ul>
	 *            <li>nCols entries: column name (string) mapped to column data (map)</li>
	 *            <li>with column data : for each entry of nCols, two entries:
	 *            <ul>
	 *            <li>"data": the column data
	 *            <li>"metadata": the column description
	 *            </ul>
	 *            </ul>
	 */
	@SuppressWarnings("null")
	@Override
	public void provideUpdate(Map<String, Map<String, Object>> newData) {
		// nRows is the longest array seen so far, so rows are only added while columns are read;
		// extra rows are dropped only after all columns are handled.
		int nRows = 0;
		List<IColumn<?>> colAdded = Lists.newLinkedList();
		// prepare to reuse columns C such that T is structurally equivalent to newData (perhaps modulo metadata)
		Map<String, IColumn<?>> oldCols = Maps.newHashMap();
		for (IColumn<?> col : getColumns())
			oldCols.put(col.getName(), col);
		for (Map.Entry<String, Map<String, Object>> entry : newData.entrySet()) {
			// one column at a time
			String colName = entry.getKey();
			Map<String, Object> colDataMap = entry.getValue();
			// get the data from the map
			Object data = colDataMap.get(DATA);
			// A column without "data" is skipped; it stays in oldCols and is removed below unless
			// it is derived.
			if (data == null) {
				ErrorReport.report("No update on data received");
				continue;
			}
			// update number of rows
			nRows = Math.max(nRows, Array.getLength(data));
			// create missing rows
			for (int i = getNumRows(); i < nRows; i++) {
				// Row numbers are 1-based: with 3 rows and a 5-element array, rows 4 and 5 are
				// created.
				createRow(i + 1);
			}

			@SuppressWarnings("unchecked")
			Class<?> colType = Primitives.wrap(data.getClass().getComponentType());
			IColumn<?> col = oldCols.remove(colName);
			// A column with the same name but a different kind is removed at once, to free the
			// name for a new column, and returned to oldCols so listeners hear of its removal.
			if (col != null && col.getKind() != colType) {
				// cannot reuse
				remove(col);
				oldCols.put(colName, col);
				col = null;
			}
			if (col == null) {
				col = addInnerColumn(colType, colName);
				colAdded.add(col);
			}
			setValues((Column) col, data);
			// get the metadata, if any
			Object metadata = colDataMap.get(METADATA);
			if (metadata != null && metadata instanceof String) {
				col.setDescription((String) metadata);
			}
		}
		// remove rows if we have more than new data
		if (nRows < getNumRows()) {
			for (Row row : getRows()) {
				// Numbering starts at 1, so rows 1..nRows stay.
				if (row.getRowNumber() > nRows) {
					deleteRow(row);
				}
			}
		}
		markAsDirty();

		// notify modifications
		for (IColumn<?> col : oldCols.values()) {
			if (col instanceof IDerivedColumn<?>) {
				// cannot remove them!
				continue;
			}
			remove(col);
			notifyListeners(TableUpdate.colDel(col));
		}
		for (IColumn<?> c : colAdded) {
			notifyListeners(TableUpdate.colAdd(c));
		}
		notifyListeners(TableUpdate.dataChange());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setValues(Column col, Object data) {
		if (data instanceof double[]) {
			int i = 0;
			@SuppressWarnings("null")
			double[] vdata = (double[]) data;
			// Values are assigned by position in row order; a shorter array leaves later rows
			// unchanged, and extra rows are deleted afterwards.
			for (@SuppressWarnings("null")
			Row row : Iterables.limit(getRows(), vdata.length)) {
				col.set(row, vdata[i++]);
			}
		} else if (data instanceof int[]) {
			int i = 0;
			@SuppressWarnings("null")
			int[] vdata = (int[]) data;
			for (@SuppressWarnings("null")
			Row row : Iterables.limit(getRows(), vdata.length)) {
				col.set(row, vdata[i++]);
			}
		} else if (data instanceof String[]) {
			int i = 0;
			@SuppressWarnings("null")
			String[] vdata = (String[]) data;
			for (@SuppressWarnings("null")
			Row row : Iterables.limit(getRows(), vdata.length)) {
				col.set(row, vdata[i++]);
			}
		} else {
			ErrorReport.report("Unsupported data type: " + JavaUtils.getClassName(data));
		}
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
	public void remove(IDerivedColumn<?> col) {
		Preconditions.checkArgument(col.getTable() == this, "The table does not contain the specified column");
		for (Map.Entry<String, IView> e : viewsName.entrySet()) {
			for (TableFilter p : e.getValue().getPredicates())
				if (p.dependsOn().contains(col)) {
					throw new IllegalStateException("Cannot remove the column: it is used by a predicate in view " + e.getKey());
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
	public void setReloadManager(ReloadManager refresh) {
		// The previous manager is disposed before replacement, so only one manager is active at a
		// time.
		if (reload != null) {
			reload.dispose();
		}
		reload = refresh;
	}

	@Override
	public ReloadManager getReloadManager() {
		return reload;
	}

	@Override
	public void requestUpdate() {
		// With no manager set, the request is only reported and nothing reloads.
		if (reload != null) {
			reload.requestReload();
		} else {
			ErrorReport.reportWithStack("refreshManager is null");
		}
	}
}
