/*
 * Applies the table filters either as view predicates or directly through
 * TableUtils.computeFilters over all rows, and checks which x values remain and in what order.
 * Each test gets a fresh six-row table. Faulty filters are expected to report validation messages
 * and keep every row. The tests also copy tables carrying predicates and write a sort filter
 * through a recording proxy packer.
 */
package eu.zenladex.utils.tabdata.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TableUtils;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

/**
 * Range, sort, expression, invalid-number, row-selection and not-empty filters.
 */
public class FiltersTest {

	/**
	 * s has five values for six rows, so row 6 is empty in s. y is 5 only in row 1, which matters
	 * for the sorts and the expression.
	 */
	private final ITableDynamic t = Tables.createDynamic(ImmutableMap.of(
			"x", new double[] { 1, 2, 3, 4, 5, 6 },
			"y", new double[] { 5, 1, 1, 1, 1, 1 },
			"s", new String[] { "1", "NaN", "-Infinity", "a", "5" }));
	private final IView view = ViewUtils.getView(t);
	private final IColumn<?> x = t.getColumn("x");

	/** The x values of the rows some filters leave. */
	private List<Object> xOf(TableFilter... filters) {
		// Bypasses the view: the filters are applied to all table rows in the order given.
		return Lists.transform(TableUtils.computeFilters(t.getRows(), ImmutableList.copyOf(filters)), x::get);
	}

	private static String message(IValidationProvider filter) {
		return Iterables.getOnlyElement(filter.validate()).getMessage();
	}

	@Test
	public void filtersKeepAndSortRows() {
		view.addPredicate(new RangeFilter(view, x, 2, 5));
		view.addPredicate(new SortFilter(view, new SortFilter.ColSorting(x, false)));
		assertEquals(ImmutableList.of(5.0, 4.0, 3.0, 2.0), Lists.transform(view.getRows(), x::get));
		// x+y is 6, 3, 4, 5, 6, 7 over the rows. The range 4 to 6 keeps the rows with x 1, 3, 4
		// and 5.
		assertEquals(ImmutableList.of(1.0, 3.0, 4.0, 5.0), xOf(new ExpressionFilter(view, "x+y", 4.0, 6.0)));
		// Only "1" and "5" read as finite numbers. NaN, -Infinity, "a" and the missing value in
		// row 6 are all dropped.
		assertEquals(ImmutableList.of(1.0, 5.0), xOf(ViewUtils.createPredicateValidNumber(view, ImmutableList.of(t.getColumn("s")))));
		assertEquals(ImmutableList.of(1.0, 2.0, 3.0, 4.0, 5.0), xOf(ViewUtils.createPredicateNotEmpty(view, t.getColumn("s"))));
		List<Row> rows = t.getRows().asList();
		// The selection is given as rows 4 then 2, but the rows come back in table order.
		assertEquals(ImmutableList.of(2.0, 4.0), xOf(ViewUtils.createPredicateRowSelection(view, ImmutableList.of(rows.get(3), rows.get(1)))));
	}

	@Test
	public void harmlessMistakesKeepEveryRow() {
		// A range with neither bound is rejected at construction, but clearing the minimum later
		// is only a validation message.
		assertThrows(IllegalArgumentException.class, () -> new RangeFilter(view, x, null, null));
		RangeFilter range = new RangeFilter(view, x, 2, null);
		range.setMin(null);
		assertEquals("A mininum value or a maximum value is required", message(range));
		ExpressionFilter expression = new ExpressionFilter(view, "x+z", 0.0, null);
		assertEquals("Cannot find column z", expression.obtainError());
		InvalidFilter invalid = new InvalidFilter(view, ImmutableList.of());
		assertEquals("The columns list is empty", message(invalid));
		// None of the three faulty filters removes a row.
		assertEquals(6, xOf(range, expression, invalid).size());
	}

	@Test
	public void changedSortingIsApplied() {
		SortFilter sort = new SortFilter(view, new SortFilter.ColSorting(x, false));
		assertEquals(6.0, xOf(sort).get(0));
		sort.setColumns(new IColumn<?>[] { t.getColumn("y") });
		// The test expects ascending y after the column change: the five rows with y 1 keep table
		// order, and row 1 with y 5 comes last. Descending then moves it first.
		assertEquals(ImmutableList.of(2.0, 3.0, 4.0, 5.0, 6.0, 1.0), xOf(sort));
		sort.setAscending(new Boolean[] { false });
		assertEquals(ImmutableList.of(1.0, 2.0, 3.0, 4.0, 5.0, 6.0), xOf(sort));
	}

	@Test
	public void rowSelectionSurvivesACopy() {
		// Deleting the first row makes the row with x 2 the first one, and the selection must
		// follow that row into the copy.
		t.delete(t.getRows().first());
		view.addPredicate(ViewUtils.createPredicateRowSelection(view, ImmutableList.of(t.getRows().first())));
		ITableDynamic copy = Tables.copyAsDynamic(t);
		assertEquals(ImmutableList.of(2.0), Lists.transform(ViewUtils.getView(copy).getRows(), copy.getColumn("x")::get));
	}

	@Test
	public void invalidFilterCopiedToATableWithoutItsColumn() {
		InvalidFilter invalid = new InvalidFilter(view, ImmutableList.of(t.getColumn("s")));
		IView other = ViewUtils.getView(Tables.createDynamic(ImmutableMap.of("x", new double[] { 1 })));
		// Copying onto a table without s fails with a NullPointerException that names the column.
		assertEquals("Cannot find column s", assertThrows(NullPointerException.class, () -> invalid.copyPredicate(other)).getMessage());
	}

	@Test
	public void sortCriterionWithNoColumnYet() throws Exception {
		// The first criterion has no column yet, so the copied view must sort by x alone,
		// descending.
		SortFilter sort = new SortFilter(view, new SortFilter.ColSorting(null, true), new SortFilter.ColSorting(x, false));
		view.addPredicate(sort);
		ITableDynamic copy = Tables.copyAsDynamic(t);
		assertEquals(ImmutableList.of(6.0, 5.0, 4.0, 3.0, 2.0, 1.0), Lists.transform(ViewUtils.getView(copy).getRows(), copy.getColumn("x")::get));
		List<String> written = Lists.newArrayList();
		// The proxy records each call as key=value, or just the first argument when there is no
		// second one or the second is a table. addSection returns the proxy so that nested writes
		// keep being recorded.
		sort.write((ICmdPacker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICmdPacker.class }, (p, m, a) -> {
			written.add(a.length > 1 && !(a[1] instanceof ITable) ? a[0] + "=" + a[1] : a[0].toString());
			return m.getName().equals("addSection") ? p : null;
		}));
		// The criterion without a column is written with only its ascending flag.
		assertEquals(ImmutableList.of("table", "SORTING", "ascending=true", "SORTING", "column=x", "ascending=false"), written);
	}
}
