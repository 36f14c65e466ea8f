/*
 * Checks the column statistics, the regression figures between an actual and an expected column,
 * and the spacing distances. Every figure is computed only over finite values, and a column made
 * entirely of NaN counts zero values.
 */
package eu.zenladex.utils.tabstats;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;

import org.junit.Test;

/**
 * Statistics of a column, regressions between two columns and distances, over the finite
 * values only.
 */
public class StatisticsTest {

	private static final double NaN = Double.NaN;

	@Test
	public void statsRegressionsAndDistances() {
		ITable t = Tables.createDynamic(ImmutableMap.of(
				"a", new double[] { 1, 2, 3, 4, NaN, 6 },
				"e", new double[] { 1.5, 2, 2.5, 5, 0, NaN },
				"none", new double[] { NaN, NaN, NaN, NaN, NaN, NaN }));

		ColumnStats stats = new ColumnStats(t.getColumn("a"));
		assertEquals(5, stats.getNumValues());
		// The finite a values are 1, 2, 3, 4, 6, with mean 16 / 5 = 3.2. The squared deviations
		// 4.84, 1.44, 0.04, 0.64 and 7.84 sum to 14.8, and 14.8 / 5 = 2.96, so the deviation
		// divides by the count.
		assertEquals(3.2, stats.getMean(), 1e-12);
		assertEquals(Math.sqrt(2.96), stats.getStDev(), 1e-12);
		assertEquals(1, stats.getMin(), 0);
		assertEquals(6, stats.getMax(), 0);
		assertEquals(0, new ColumnStats(t.getColumn("none")).getNumValues());

		// the rows missing an actual or an expected value are left out: errors -0.5, 0, 0.5, -1
		ColumnRegressions regr = new ColumnRegressions(t.getColumn("a"), t.getColumn("e"), ViewUtils.getView(t).getRows());
		assertEquals(4, regr.getNumberOfValues());
		// The squared errors 0.25, 0, 0.25 and 1 sum to 1.5 over the four rows.
		assertEquals(1.5 / 4, regr.getMeanSquaredError(), 1e-12);
		// 5 is the sum of squared deviations of a = 1, 2, 3, 4 from their mean 2.5.
		assertEquals(1 - 1.5 / 5, regr.getRegression(), 1e-12);
		assertEquals(0.5, regr.getMaxPosError(), 0);
		assertEquals(-1, regr.getMaxNegError(), 0);

		ColumnStatsDistance dist = new ColumnStatsDistance(t.getColumn("a"));
		// The gaps between the sorted finite values 1, 2, 3, 4, 6 are 1, 1, 1, 2, so the smallest
		// is 1.
		assertEquals(1, dist.getMinDistance(), 0);
		assertEquals(Math.sqrt(74) / 5, dist.getNormDistance(), 1e-12);
	}
}
