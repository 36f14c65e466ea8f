/*
 * Runs the confidence, decimate, duplicated, Pareto and percentile filters as the single predicate
 * of a view on a ten-row table, and compares the 1-based row numbers kept. It also checks the
 * validation messages for bad settings and checks that a faulty filter keeps every row. Further
 * tests cover rows without a value, predicates carried into a copied table, and writing a decimate
 * filter in either mode.
 */
package eu.zenladex.utils.tabstats.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.model.IValidationProvider.ValidationStatus;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

/**
 * The five statistical filters on a view, and the mistakes they check.
 */
public class FiltersTest {

	/**
	 * x has mean 0 and squares summing to 22, so its variance over ten rows is 2.2. k repeats
	 * values, and i runs 0..9 so that percentiles are easy to read.
	 */
	private final ITableDynamic table = Tables.createDynamic(ImmutableMap.of(
			"x", new double[] { -3, -1, -1, 0, 0, 0, 0, 1, 1, 3 },
			"k", new int[] { 1, 1, 2, 2, 3, 3, 1, 2, 3, 4 },
			"i", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }));
	private final IView view = ViewUtils.getView(table);
	private final IColumn<?> x = table.getColumn("x");
	private final IColumn<?> k = table.getColumn("k");
	@SuppressWarnings("unchecked")
	private final IColumn<Integer> i = (IColumn<Integer>) table.getColumn("i");

	/** The 1-based numbers of the rows the view keeps with the filter as its only predicate. */
	private List<Integer> kept(TableFilter filter) {
		// Replaces any earlier predicates, so each call measures this filter alone.
		view.setPredicates(ImmutableList.of(filter));
		return Lists.transform(view.getRows(), Row::getRowNumber);
	}

	private static List<String> errors(IValidationProvider filter) {
		return Lists.transform(ImmutableList.copyOf(filter.validate()), ValidationStatus::getMessage);
	}

	@Test
	public void fiveFilters() {
		// mean 0, deviation sqrt(2.2): 90% lies within about ±2.44
		assertEquals(ImmutableList.of(2, 3, 4, 5, 6, 7, 8, 9), kept(new ConfidenceFilter(view, x, 0.9)));

		// Step 3 from begin 0 keeps every third row: rows 1, 4, 7 and 10.
		assertEquals(ImmutableList.of(1, 4, 7, 10), kept(new DecimateFilter(view, false, 3, 0, 0, 0)));
		// Random mode with size 4 must pick four rows, and the same settings must pick the same
		// rows again.
		List<Integer> sample = kept(new DecimateFilter(view, true, 0, 0, 7, 4));
		assertEquals(4, sample.size());
		assertEquals(sample, kept(new DecimateFilter(view, true, 0, 0, 7, 4)));

		// The first row of each k value is kept: k 1 at row 1, k 2 at row 3, k 3 at row 5 and k 4
		// at row 10.
		assertEquals(ImmutableList.of(1, 3, 5, 10), kept(new DuplicatedFilter(view, ImmutableList.of(k))));

		ParetoFilter pareto = new ParetoFilter(view);
		pareto.setColumns(new IColumn<?>[] { x, k });
		pareto.setMaximise(new Boolean[] { false, true });
		// Minimising x while maximising k leaves (-3, 1), (-1, 2), (0, 3) and (3, 4). Row 6
		// repeats row 5's (0, 3), and only the earlier row is kept.
		assertEquals(ImmutableList.of(1, 3, 5, 10), kept(pareto));

		// Ascending at 0.5 keeps the lower half of i, the values 0 to 4.
		assertEquals(ImmutableList.of(1, 2, 3, 4, 5), kept(new PercentileFilter(view, i, true, 0.5)));
	}

	@Test
	public void harmlessMistakes() {
		assertEquals(ImmutableList.of("'Confidence Interval' is not set or is not valid"), errors(new ConfidenceFilter(view, x, 1.5)));
		assertEquals(ImmutableList.of("'size' is not set or is not valid"), errors(new DecimateFilter(view, true, 1, 0, 7, null)));
		// a decimation with a mistake keeps every row; step 0 would never end it, percentile 0 makes Percentile throw
		DecimateFilter stepZero = new DecimateFilter(view, false, 0, 0, 7, 4);
		assertEquals(ImmutableList.of("'step' is not set or is not valid"), errors(stepZero));
		assertEquals(10, kept(stepZero).size());
		assertEquals(10, kept(new DecimateFilter(view, true, 1, 0, 7, null)).size());
		ParetoFilter pareto = new ParetoFilter(view);
		pareto.setColumns(new IColumn<?>[] { x, k });
		// One flag for two columns is rejected.
		assertThrows(IllegalArgumentException.class, () -> pareto.setMaximise(new Boolean[] { true }));
		assertEquals(ImmutableList.of("'percentile' is not valid"), errors(new PercentileFilter(view, i, true, 1.5)));
		// A percentile of 0 fails validation just as 1.5 does.
		assertEquals(ImmutableList.of("'percentile' is not valid"), errors(new PercentileFilter(view, i, true, 0)));
	}

	@Test
	public void decimateBeginIsTheIndexTheEditorStores() {
		// the editor stores the typed start row 2 as begin 1
		DecimateFilter decimate = new DecimateFilter(view, false, 3, 1, 0, 0);
		assertEquals(ImmutableList.of(2, 5, 8), kept(decimate));
		assertEquals("Decimate with step 3 (first line 2)", decimate.toDescription());
	}

	@Test
	public void confidenceKeepsRowsWithoutValue() {
		// Row 5 loses its x, yet it is still kept, giving the same rows as with its value.
		table.put(table.getRows().asList().get(4), x, null);
		assertEquals(ImmutableList.of(2, 3, 4, 5, 6, 7, 8, 9), kept(new ConfidenceFilter(view, x, 0.9)));
	}

	@Test
	public void copiedTableFiltersItsOwnColumns() {
		view.setPredicates(ImmutableList.of(new DuplicatedFilter(view, ImmutableList.of(k)), new PercentileFilter(view, i, true, 0.5)));
		IView copied = ViewUtils.getView(Tables.copyAsDynamic(table));
		// Duplicates of k leave rows 1, 3, 5 and 10. The result shows the 0.5 percentile taken
		// over their i values 0, 2, 4, 9, which keeps only the first two.
		assertEquals(ImmutableList.of(1, 3), Lists.transform(copied.getRows(), Row::getRowNumber));
	}

	@Test
	public void decimateWritesWithoutTheOtherModesFields() throws Exception {
		// A packer that ignores every call. Each write passes if it throws nothing while the other
		// mode's fields are null.
		ICmdPacker ignore = (ICmdPacker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICmdPacker.class }, (p, m, a) -> null);
		new DecimateFilter(view, false, 3, 0, null, null).write(ignore);
		new DecimateFilter(view, true, null, null, 7, 4).write(ignore);
	}
}
