package eu.zenladex.utils.tabdata;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import eu.zenladex.utils.tabdata.impl.ColumnHashDouble;
import eu.zenladex.utils.tabdata.impl.ColumnHashInteger;
import eu.zenladex.utils.tabdata.impl.ColumnHashString;
import eu.zenladex.utils.tabdata.impl.Table;
import eu.zenladex.utils.tabdata.impl.TableDynamic;
import eu.zenladex.utils.tabdata.impl.TableReloadableImpl;
import eu.zenladex.utils.tabdata.impl.TableStaticImpl;
import eu.zenladex.utils.tabdata.impl.TableUpdatableImpl;
import eu.zenladex.utils.tabdata.impl.TableUpdatableMutableImpl;

import java.util.Map;
import java.util.Optional;

/** A factory for various tables. */
public class Tables {

	private Tables() {
	}

	/**
	 * Create a dynamic table: the table adds new columns when new keys are met
	 * @return a dynamic table
	 */
	public static ITableDynamic createDynamic() {
		final TableDynamic table = new TableDynamic();
		// Every factory adds the default view, so fresh tables always have at least one view.
		table.addView(ViewUtils.DEFAULT_VIEW_NAME);
		return table;
	}

	/**
	 * Create an "updatable" table: new columns cannot be created after this table is created, the table will ignore all new keys.
	 * @return an "updatable" table
	 */
	public static ITableUpdatable createUpdatable() {
		final TableUpdatableImpl table = new TableUpdatableImpl();
		table.addView(ViewUtils.DEFAULT_VIEW_NAME);
		return table;
	}

	/**
	 * Create an "updatable mutable" table: new columns cannot be created after this table is created, values are replaced and updates are
	 * transmitted to listeners
	 * @return an "updatable" table
	 */
	public static ITableUpdatable createUpdatableMutable() {
		// A mutable table built on the updatable implementation; it gets the same default view.
		final TableUpdatableImpl table = new TableUpdatableMutableImpl();
		table.addView(ViewUtils.DEFAULT_VIEW_NAME);
		return table;
	}

	/**
	 * Create a "reloadable" table: new columns cannot be created after this table is created, the table will ignore all new keys. Moreover
	 * updates will
	 * "clean" the table, and create a fresh data set.
	 * @return a "reloadable" table
	 */
	public static ITableReloadable createReloadable() {
		final TableReloadableImpl table = new TableReloadableImpl();
		table.addView(ViewUtils.DEFAULT_VIEW_NAME);
		return table;
	}

	/**
	 * Create an "updatable" table: new columns cannot be created after this table is created, the table will ignore all new keys.
	 * @param tableData
	 *            the initial data for the table
	 * @return an "updatable" table containing the provided data
	 */
	public static ITableUpdatable createUpdatable(final Map<String, Object> tableData) {
		final ITableUpdatable tabData = createUpdatable();
		// The map is given as a single update.
		tabData.provideUpdate(Optional.of(tableData));
		return tabData;
	}

	/**
	 * Create an "reloadable" table: new columns cannot be created after this table is created, the table will ignore all new keys. Moreover updates
	 * will
	 * "clean" the table, and create a fresh data set.
	 * @param tableData
	 *            the initial data for the table
	 * @return a "reloadable" table containing the provided data
	 */
	public static ITableReloadable createReloadable(final Map<String, Object> tableData) {
		final ITableReloadable tabData = createReloadable();
		// Each value is wrapped as a one-entry map under the key "data", since a reloadable table
		// takes its update as a map of maps; the linked map keeps the input's key order.
		final Map<String, Map<String, Object>> wrappedTableData = Maps.newLinkedHashMap();
		for (final Map.Entry<String, Object> entry : tableData.entrySet()) {
			wrappedTableData.put(entry.getKey(), ImmutableMap.of(ITableReloadable.DATA, entry.getValue()));
		}
		tabData.provideUpdate(wrappedTableData);
		return tabData;
	}

	/**
	 * Create a dynamic table: the table adds new columns when new keys are met
	 * @param tableData
	 *            the input data for the new table
	 * @return a dynamic table containing data and columns from the input
	 */
	public static ITableDynamic createDynamic(final Map<String, Object> tableData) {
		final ITableUpdatable tabData = createUpdatable(tableData);
		// Builds an updatable table to read the columns and their types from the map, then copies
		// its rows and columns into a dynamic table.
		return copyAsDynamic(tabData.getRows(), tabData.getColumns());
	}

	/**
	 * Create a static table: user cannot add new columns, but new data is possible
	 * @param tableData
	 *            the input data for the new table
	 * @return a static table containing data and columns from the input
	 */
	public static ITableStatic createStatic(final Map<String, Object> tableData) {
		// Same route as createDynamic: the temporary updatable table sets the columns, then a
		// static copy is made.
		final ITableUpdatable tabData = createUpdatable(tableData);
		return copyAsStatic(tabData.getRows(), tabData.getColumns());
	}

	/**
	 * Create a dynamic table. Data and datatypes are copied in the resulting table.
	 * @param table
	 *            the original table
	 * @return a dynamic table containing data and columns from the input
	 */
	public static ITableDynamic copyAsDynamic(final ITable table) {
		return new TableDynamic(table);
	}

	/**
	 * Create a static table. Data and datatypes are copied in the resulting table.
	 * @param table
	 *            the original table
	 * @return a static table containing data and columns from the input
	 */
	public static ITableStatic copyAsStatic(final ITable table) {
		final ITableStatic tabData = new TableStaticImpl(table);
		// Metadata is copied only when the source carries it; the rows-and-columns overload copies
		// none.
		if (table instanceof ITableWithMetadata) {
			for (final String key : ((ITableWithMetadata) table).getMetadataKeys()) {
				tabData.putMetadata(key, ((ITableWithMetadata) table).getMetadata(key));
			}
		}
		return tabData;
	}

	/**
	 * Create a static table. Data and datatypes are copied in the resulting table.
	 * @param rows
	 *            the original rows
	 * @param cols
	 * 			  the original columns
	 * @return a static table containing data from the input
	 */
	public static ITableStatic copyAsStatic(final Iterable<Row> rows, final Iterable<IColumn<?>> cols) {
		return new TableStaticImpl(rows, cols);
	}

	/**
	 * Create a dynamic table. Data and datatypes are copied in the resulting table.
	 * @param rows
	 *            the original rows
	 * @param cols
	 * 			  the original columns
	 * @return a dynamic table containing data from the input
	 */
	public static ITableDynamic copyAsDynamic(final Iterable<Row> rows, final Iterable<IColumn<?>> cols) {
		return new TableDynamic(rows, cols);
	}

	/**
	 * Create a custom {@link IColumnData}.
	 * @return the custom column data
	 */
	public static IColumnData<Double> createColumnDouble(final ITable table) {
		// The cast requires the table to be a Table instance; any other ITable throws
		// ClassCastException.
		return new ColumnHashDouble((Table) table);
	}

	/**
	 * Create a custom {@link IColumnData}.
	 * @param table
	 * @return the custom column data
	 */
	public static IColumnData<Integer> createColumnInt(final ITable table) {
		return new ColumnHashInteger((Table) table);
	}

	/**
	 * Create a custom {@link IColumnData}.
	 * @param table
	 * @return the custom column data
	 */
	public static IColumnData<String> createColumnString(final ITable table) {
		return new ColumnHashString((Table) table);
	}

}
