package eu.zenladex.utils.tabdata;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.tabdata.filters.EmptyFilter;
import eu.zenladex.utils.tabdata.filters.InvalidFilter;
import eu.zenladex.utils.tabdata.filters.RowFilter;

import java.util.Collection;
import java.util.List;

/** Static utility methods pertaining to table views. */
public class ViewUtils {

	private ViewUtils() {
	}

	/** The default view name. */
	public static final String DEFAULT_VIEW_NAME = "View";

	/**
	 * Create a filter removing empty values.
	 * @param view
	 *            the target view
	 * @param col
	 *            the column to be checked
	 * @return a filter removing empty values from the view
	 */
	public static TableFilter createPredicateNotEmpty(final IView view, final IColumn<?> col) {
		return new EmptyFilter(view, col);
	}

	/**
	 * Create a valid number filter.
	 * @param view
	 *            the target view
	 * @param cols
	 *            the list of columns to check (all those columns must be valid numbers to be kept)
	 * @return a predicate filtering out non valid numbers
	 */
	public static TableFilter createPredicateValidNumber(final IView view, final Iterable<IColumn<?>> cols) {
		return new InvalidFilter(view, cols);
	}

	/**
	 * Create a filter removing non-selected rows.
	 * @param view
	 *            the target view
	 * @param rows
	 *            the list of rows to be kept (and only those rows)
	 * @return a predicate filtering out non-selected rows
	 */
	public static TableFilter createPredicateRowSelection(final IView view, final Collection<Row> rows) {
		return new RowFilter(view, rows);
	}

	/**
	 * Convert a table containing values to double.
	 * @param cols
	 * @param rows
	 * @return a double array containing values of the input columns and rows
	 */
	public static double[][] convertToDoubleArray(final Iterable<IColumn<?>> cols, final Iterable<Row> rows) {
		int i = 0;
		// Inner arrays come from each column, so their lengths follow the rows given to
		// getValuesAsDoubleArray.
		final double[][] array = new double[Iterables.size(cols)][];
		for (final IColumn<?> c : cols) {
			array[i++] = c.getValuesAsDoubleArray(rows);
		}
		return array;
	}

	/**
	 * Transpose a double matrix.
	 * @param ins the matrix to transposed
	 * @return the transpose of the matrix
	 */
	public static double[][] transposeDoubleArray(final double[][] ins) {
		// Shape comes from ins[0], so an empty outer array throws, and all inner arrays must be at
		// least as long as the first one.
		final int nlns = ins[0].length;
		final int ncls = ins.length;
		final double[][] array = new double[nlns][ncls];
		for (int i = 0; i < nlns; i++) {
			for (int j = 0; j < ncls; j++) {
				array[i][j] = ins[j][i];
			}
		}
		return array;
	}

	/**
	 * Add a column to a view (does nothing if it is already in it)
	 * @param col the new column
	 * @param view the target view
	 */
	public static void addColumnToView(final IColumn<?> col, final IView view) {
		if (view == null) {
			return;
		}
		// The view's columns are copied, edited and set back only on change, so a column already
		// in the view never causes an update.
		final List<IColumn<?>> cols = Lists.newLinkedList(view.getColumns());
		if (!cols.contains(col)) {
			cols.add(col);
			view.setColumns(cols);
		}
	}

	/**
	 * Remove a column from a view (does nothing if it is not in it)
	 * @param col the column to remove
	 * @param view the target view
	 */
	public static void removeColumnFromView(final IColumn<?> col, final IView view) {
		if (view == null) {
			return;
		}
		final List<IColumn<?>> cols = Lists.newLinkedList(view.getColumns());
		if (cols.contains(col)) {
			cols.remove(col);
			view.setColumns(cols);
		}
	}

	/**
	 * Get the first view of a table or a new empty one. If the table does not already have a view, one is added.
	 * @param table
	 *            the table to add a view to if needed
	 * @return a view with no columns or the first existing view
	 */
	public static IView getView(final ITable table) {
		if (table == null)
			return null;
		// A table with no view gets the default one, so this returns null only for a null table.
		IView view = Iterables.getFirst(table.getViews(), null);
		if (view == null) {
			view = table.addView(DEFAULT_VIEW_NAME);
		}
		return view;
	}

}
