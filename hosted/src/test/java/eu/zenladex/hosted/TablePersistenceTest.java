/*
 * Builds a dynamic table with one deleted row, an expression-based derived column, a range view
 * and a row-selection view, plus an updatable table. Both are serialized inside a Holder and read
 * back, and each copy is compared with its source by cell values, view rows, filter descriptions
 * and derived-column settings.
 */
package eu.zenladex.hosted;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import eu.zenladex.gui.commons.TextAlignment;
import eu.zenladex.utils.serialize.ISerializer;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.ITableUpdatable;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.derived.expression.ExpressionWorker;
import eu.zenladex.utils.tabdata.filters.RangeFilter;
import eu.zenladex.utils.tabdata.filters.RowFilter;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tables with views, filters and derived columns serialized in a caller's group and read back.
 */
public class TablePersistenceTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		Hosted.start();
	}

	/** The values of each row, derived ones once computed (read numbers the rows 1..n anew). */
	private static List<List<Object>> contents(ITable table, Iterable<Row> rows) throws InterruptedException {
		final List<List<Object>> values = Lists.newArrayList();
		for (IColumn<?> c : table.getColumns()) {
			// Derived columns are computed asynchronously, so each one is polled until READY
			// before any value is read; a column that never reaches READY hangs the test.
			while (c instanceof IDerivedColumn && ((IDerivedColumn<?>) c).getStatus() != IDerivedColumn.Status.READY) {
				Thread.sleep(10);
			}
		}
		for (Row row : rows) {
			// Lists.transform returns a lazy view, which is read during assertEquals, after every
			// column is ready.
			values.add(Lists.transform(table.getColumns(), c -> c.get(row)));
		}
		return values;
	}

	private static List<List<Object>> contents(ITable table) throws InterruptedException {
		return contents(table, table.getRows());
	}

	/** Each view's name, rows and filters. */
	private static List<String> views(ITable table) throws InterruptedException {
		final List<String> views = Lists.newArrayList();
		for (String name : table.getViewsNames()) {
			final IView view = table.getView(name);
			// A view's rows also go through contents, so rows are compared by their values rather
			// than by their numbers, which read renumbers.
			views.add(name + " " + contents(table, view.getRows()) + " "
					+ Lists.transform(view.getPredicates(), TableFilter::toDescription));
		}
		return views;
	}

	@Test
	public void tablesReadBackWithTheirViewsFiltersAndDerivedColumns() throws Exception {
		final ITableDynamic table = Tables.createDynamic(ImmutableMap.of(
				"name", new String[] { "a", "b", "c", "d", "e", "f" },
				"x", new double[] { 1, 2, 3, 4, 5, 6 }));
		// read renumbers the rows 1..n: the row selection must still pick the same rows
		table.delete(table.getRows().first());
		final IDerivedColumn<Double> twice = table.addDerivedColumn(Double.class, "twice");
		final ExpressionWorker worker = new ExpressionWorker();
		twice.setWorker(worker);
		// After row a's deletion, "x*2" should give 4, 6, 8, 10 and 12 for rows b to f.
		worker.setExpression("x*2");
		twice.setAlignment(TextAlignment.RIGHT);
		final IView range = table.addView("range");
		range.addPredicate(new RangeFilter(range, table.getColumn("x"), 2.0, 5.0));
		final IView picked = table.addView("picked");
		// first() and last() are now rows b and f; after read they have new numbers but must still
		// be the rows picked.
		picked.addPredicate(new RowFilter(picked, ImmutableList.of(table.getRows().first(), table.getRows().last())));
		// A double column and an int column, so the values must come back with their types for the
		// equality check to pass.
		final ITableUpdatable updatable = Tables.createUpdatable(ImmutableMap.of("x", new double[] { 4, 9, 1 }, "n", new int[] { 1, 2, 3 }));

		final Holder holder = new Holder();
		holder.items.add(table);
		holder.items.add(updatable);
		final Holder copy = ISerializer.singleton.deserialize(ISerializer.singleton.serialize(holder));

		final ITable tableCopy = (ITable) copy.items.get(0);
		assertEquals(contents(table), contents(tableCopy));
		assertEquals(views(table), views(tableCopy));
		final IColumn<?> twiceCopy = tableCopy.getColumn("twice");
		assertEquals(TextAlignment.RIGHT, twiceCopy.getAlignment());
		assertEquals(twice.getDescription(), twiceCopy.getDescription());
		assertEquals(contents(updatable), contents((ITable) copy.items.get(1)));
	}
}
