package eu.zenladex.utils.tabdata;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.PrismFunction;
import eu.zenladex.utils.tabdata.impl.NumberToDoubleConvertingColumn;
import eu.zenladex.utils.tabdata.impl.StringToDoubleConvertingColumn;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/** Static utility methods pertaining to the tables. */
public class TableUtils {

	private TableUtils() {}

	/**
	 * Apply (and chain) filters on a table. A filter may remove rows and/or sort them.
	 * @param source a source of row
	 * @param filters the list of filters to apply to the source of rows
	 * @return the resulting list of rows
	 */
	public static ImmutableList<Row> computeFilters(final Iterable<Row> source, final Iterable<TableFilter> filters) {
		// Filters mutate the list in place, so a private copy keeps the source untouched; a linked
		// list makes the row removals by filters cheap.
		final List<Row> rows = Lists.newLinkedList(source);
		// Order matters: each filter sees only the rows left (and the order set) by the filters
		// before it.
		for (final TableFilter filter : filters) {
			filter.process(rows);
		}
		// The caller gets an immutable snapshot, so later filter runs cannot change it.
		return ImmutableList.copyOf(rows);
	}

	/** Order columns by name. */
	public final static Comparator<IColumn<?>> ORDERING_BY_NAME = new Comparator<IColumn<?>>() {
		@Override
		public int compare(final IColumn<?> o1, final IColumn<?> o2) {
			// Nulls sort before any column, and a column with a null name compares like one named
			// "".
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			final String n1 = Strings.nullToEmpty(o1.getName());
			final String n2 = Strings.nullToEmpty(o2.getName());
			return n1.compareTo(n2);
		}
	};

	/**
	 * Get a column from a table.
	 * @param table
	 *            a table
	 * @param name
	 *            the name of the column to fetch
	 * @throws NoSuchElementException
	 *             when column {@code name} does not exist
	 * @return the column
	 */
	public static IColumn<?> getCol(final ITable table, final String name) throws NoSuchElementException {
		// The table reports a missing column as null; this turns that into an exception so callers
		// never receive null.
		final IColumn<?> col = table.getColumn(name);
		if (col == null) {
			throw new NoSuchElementException("Cannot find a column with name \"" + name + "\"");
		}
		return col;
	}

	/**
	 * Get a column from a view.
	 * @param view
	 *            a view
	 * @param name
	 *            the name of the column to fetch
	 * @throws NoSuchElementException
	 *             when column {@code name} does not exist
	 * @return the column from the view
	 */
	public static IColumn<?> getCol(final IView view, final String name) throws NoSuchElementException {
		// The column is first resolved by name in the view's table, then checked against the view,
		// so a column that exists but is hidden from the view is rejected too.
		final IColumn<?> col = getCol(view.getTable(), name);
		if (!view.getColumns().contains(col)) {
			throw new NoSuchElementException("Column " + name + " is not available in view " + view.getName());
		}
		return col;
	}

	/**
	 * Get some columns from a table.
	 * @param table
	 *            a table
	 * @param cols
	 *            some columns of an arbitrary table
	 * @throws NoSuchElementException
	 *             when one column does not exist
	 * @return the list of columns from the same table (order is conserved)
	 */
	public static ImmutableList<IColumn<?>> getCols(final ITable table, final Iterable<IColumn<?>> cols) throws NoSuchElementException {
		final ImmutableList.Builder<IColumn<?>> builder = new ImmutableList.Builder<>();
		for (final IColumn<?> col : cols) {
			// Identity check: a column already owned by this table is kept as is; any other column
			// is looked up by name, so columns from another table map to their same-named
			// counterparts here.
			if (col.getTable() == table) {
				builder.add(col);
			} else {
				builder.add(getCol(table, col.getName()));
			}
		}
		return builder.build();
	}

	/**
	 * Get some columns from a view.
	 * @param view
	 *            a view
	 * @param cols
	 *            some columns, not necessarily from the same table
	 * @throws NoSuchElementException
	 *             when one column does not exist
	 * @return the list of columns from the same table and included in the view (order is conserved)
	 */
	public static ImmutableList<IColumn<?>> getCols(final IView view, final Iterable<IColumn<?>> cols) throws NoSuchElementException {
		final ImmutableList<IColumn<?>> newCols = getCols(view.getTable(), cols);
		// All columns must be in the view; the exception does not name which one is missing.
		if (!view.getColumns().containsAll(newCols)) {
			throw new NoSuchElementException("Some columns are not available in view " + view.getName());
		}
		return newCols;
	}

	/**
	 * Two nulls count as equal; a single null never equals a value.
	 */
	protected static boolean safeEquals(final Object v1, final Object v2) {
		if (v1 == v2) {
			return true;
		}
		if ((v1 == null) || (v2 == null)) {
			return false;
		}
		return v1.equals(v2);
	}

	/**
	 * Are two rows equal on a set of columns.
	 * @param cols
	 * @param r1
	 * @param r2
	 * @return whether rows are same on the selected columns
	 */
	public static boolean sameRows(final Iterable<IColumn<?>> cols, final Row r1, final Row r2) {
		for (final IColumn<?> c : cols) {
			// Stops at the first differing column; with no columns, any two rows are the same.
			if (!safeEquals(c.get(r1), c.get(r2))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null and unparsable values become NaN rather than failing, e.g. "3.5" gives 3.5 and "abc"
	 * gives NaN.
	 */
	public static double getDoubleValue(final Object value) {
		if (value == null) {
			return Double.NaN;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(value.toString());
		} catch (final Exception e) {
			return Double.NaN;
		}
	}

	/**
	 * One-shot latch: once a refresh arrives, waitRefresh returns at once on every later call,
	 * because the flag is never reset.
	 */
	public static class RefreshListener implements ITableUpdatable.IRefreshListener {
		private boolean dataArrived;

		public synchronized void waitRefresh() throws InterruptedException {
			try {
				// The loop guards against spurious wake-ups; only the flag set in tableRefreshed
				// ends the wait.
				while (!dataArrived) {
					wait();
				}
			} catch (final InterruptedException e) {
				// An interrupt is passed to ErrorReport instead of being rethrown directly.
				ErrorReport.reportAndThrow(e);
			}
		}

		@Override
		public void tableRefreshed() {
			// The flag is set and the waiters notified under the same monitor that waitRefresh
			// holds, so a refresh cannot slip between the check and the wait.
			synchronized (this) {
				dataArrived = true;
				notifyAll();
			}
		}
	}

	/**
	 * Convert column data to DOUBLE.
	 *
	 * @param source
	 *            the column to convert to DOUBLE
	 * @return a column with DOUBLE data
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IColumn<Double> convertToDouble(final IColumn<?> source) {
		if (source == null) {
			return null;
		}
		final Class<?> kind = source.getKind();
		if (kind == Double.class) {
			return (IColumn<Double>) source;
		}

		try {
			// asSubclass throws ClassCastException for a non-Number kind; that exception is the
			// test for "is a numeric column".
			kind.asSubclass(Number.class);
			return new NumberToDoubleConvertingColumn((IColumn) source);
		} catch (final Throwable e) {
			// ignore since it is not a number class
		}
		// Any kind other than Double, Number or String is reported and gives null, so callers must
		// handle a null column.
		if (kind == String.class) {
			return new StringToDoubleConvertingColumn((IColumn) source);
		}
		ErrorReport.report("Unknown type: " + kind);
		return null;
	}

	/** Get a double array (columns) from a column and a list of rows. */
	public static double[] toDouble(final IColumn<?> col, final ImmutableList<Row> rows) {
		int r = 0;
		// Rows are read in list order; entry r of the array matches row r.
		final double[] ret = new double[rows.size()];
		for (final Row row : rows) {
			ret[r++] = getDoubleValue(col.get(row));
		}
		return ret;
	}

	/** Get a double array (columns) from columns and a list of rows. */
	public static double[][] toDouble(final Iterable<IColumn<?>> cols, final ImmutableList<Row> rows) {
		int c = 0;
		final int nCols = Iterables.size(cols);
		// Column-major layout: ret[c][r], one inner array per column, e.g. 2 columns by 3 rows
		// gives [2][3].
		final double[][] ret = new double[nCols][rows.size()];
		for (final IColumn<?> col : cols) {
			int r = 0;
			for (final Row row : rows) {
				ret[c][r++] = getDoubleValue(col.get(row));
			}
			c++;
		}
		return ret;
	}

	/** Get a double array (rows) from columns and a list of rows. */
	public static double[][] toDoubleTransposed(final Iterable<IColumn<?>> cols, final ImmutableList<Row> rows) {
		int c = 0;
		final int nCols = Iterables.size(cols);
		final double[][] ret = new double[rows.size()][nCols];
		for (final IColumn<?> col : cols) {
			int r = 0;
			for (final Row row : rows) {
				ret[r++][c] = getDoubleValue(col.get(row));
			}
			c++;
		}
		return ret;
	}

	/** Get a double array from columns and a row. */
	public static double[] toDouble(final Iterable<IColumn<?>> cols, final Row row) {
		int c = 0;
		final int nCols = Iterables.size(cols);
		final double[] ret = new double[nCols];
		for (final IColumn<?> col : cols) {
			ret[c++] = getDoubleValue(col.get(row));
		}
		return ret;
	}

	/** Try to convert a value to be compatible to a column. */
	public static <T> Optional<T> getCompatibleValue(final IColumn<T> column, final Object value) {
		return getCompatibleValue(column.getKind(), value);
	}

	/** Try to convert a value to a class target type. */
	@SuppressWarnings("unchecked")
	public static <T> Optional<T> getCompatibleValue(final Class<T> kind, final Object value) {
		Object retVal = null;
		// A value already of the target kind is returned unchanged; a null value fails isInstance
		// and reaches the branches below.
		if (kind.isInstance(value)) {
			retVal = value;
		} else if (kind == Double.class) {
			if (value instanceof Number) {
				// Any Number is narrowed or widened, e.g. Integer 3 gives 3.0.
				retVal = ((Number) value).doubleValue();
			} else if (value instanceof String) {
				try { // is a number
					retVal = Double.valueOf((String) value);
				} catch (final NumberFormatException e) {
					retVal = null;
				}
			}
		} else if (kind == Integer.class) {
			if (value instanceof Number) {
				// intValue truncates: 3.9 gives 3.
				retVal = ((Number) value).intValue();
			} else if (value instanceof String) {
				try { // is a number
					retVal = Integer.valueOf((String) value);
				} catch (final NumberFormatException e) {
					retVal = null;
				}
			}
		} else if (kind == String.class) {
			// Every value, null included, converts to text through String.valueOf.
			retVal = String.valueOf(value);
		} else if (kind == Boolean.class) {
			if (value instanceof String) {
				// Boolean.valueOf gives false for any text other than "true" (case ignored), so
				// this never yields an empty result for a string.
				retVal = Boolean.valueOf((String) value);
			} else {
				retVal = null;
			}
		} else if (kind == Date.class) {
			if (value instanceof Time) {
				retVal = ((Time) value).toDate();
			} else if (value instanceof String) {
				try {
					retVal = Date.valueOf((String) value);
				} catch (final Exception e) {
					retVal = null;
				}
			}
		} else if (kind == Time.class) {
			if (value instanceof Date) {
				retVal = ((Date) value).toTime();
			} else if (value instanceof String) {
				try {
					retVal = Time.valueOf((String) value);
				} catch (final Exception e) {
					retVal = null;
				}
			}
		} else {
			ErrorReport.report("Unexpected type: " + kind);
		}
		// An unmatched kind, or a failed conversion, leaves retVal null and gives an empty
		// Optional.
		return LambdaUtils.castOptional(Optional.ofNullable(retVal), kind);
	}

	/** Register a table listener and add de-registration in a disposable chain. */
	public static void addListener(final ITable table, final ITableListener listener, final IDisposableChain chain) {
		table.registerListener(listener);
		// Removal is tied to the chain, so disposing the chain unregisters the listener from the
		// table.
		chain.addElementToDispose(new IDisposable() {
			@Override
			public void dispose() {
				table.removeListener(listener);
			}
		});
	}

	public static List<Row> filterRows(final Iterable<Row> origView, final TableFilter... additionalPredicates) {
		Preconditions.checkNotNull(origView, "The table cannot be null");
		// Works on a mutable copy, so filters may remove or reorder rows without touching
		// origView; unlike computeFilters, the list returned stays mutable.
		final List<Row> origRows = Lists.newArrayList(origView);
		for (final TableFilter p : additionalPredicates) {
			p.process(origRows);
		}
		return origRows;
	}

	/**
	 * The {@link PrismFunction} for table components: shows the name of columns and views, and the description of filters.
	 */
	public final static PrismFunction<Object> TABLE_PRISM_FUNCTION = PrismFunction.newBuilder(Object.class)
			.add(IColumn.class, IColumn::getName)
			.add(IView.class, IView::getName)
			.add(TableFilter.class, TableFilter::toDescription)
			.build();
}
