/*
 * Compares an actual column with an expected one over rows of one table and keeps error figures:
 * the largest positive, negative and absolute errors, the mean squared error, its root and a
 * coefficient of determination. Both constructors compute everything once through evaluate. When
 * the tables do not match they return early, and every getter then reports zero.
 */
package eu.zenladex.utils.tabstats;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Doubles;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;

/**
 * Compute regression statistics between two columns.
 */
public class ColumnRegressions {
	private double negErr = 0.0;
	private double posErr = 0.0;
	private double absErr = 0.0;
	private double mse = 0.0;
	private double rootMse = 0.0;
	private double regr = 0.0;
	private int nVals = 0;
	
	public ColumnRegressions(IColumn<?> colActual, IColumn<?> colExpected, ImmutableList<Row> rows) {
		if (colActual.getTable() != colExpected.getTable()) return;
		// Only the first row's table is compared with the columns' table.
		if (rows.iterator().next().getTable() != colActual.getTable()) return;
		evaluate(colActual, colExpected, rows);
	}
	
	public ColumnRegressions(IColumn<?> colActual, IColumn<?> colExpected) {
		if (colActual.getTable() != colExpected.getTable()) return;
		evaluate(colActual, colExpected, ImmutableList.copyOf(colActual.getTable().getRows()));
	}
	
	/**
	 * Rows whose actual or expected value is not finite are skipped. The mean and count come from
	 * ColumnStats over the same rows, and mse is divided by that count.
	 */
	private void evaluate(IColumn<?> colActual, IColumn<?> colExpected, ImmutableList<Row> rows) {
		// Rows with a non-finite expected value are dropped before ColumnStats runs, so they take
		// no part in the mean either.
		rows = ImmutableList.copyOf(Iterables.filter(rows, r -> Doubles.isFinite(TableUtils.getDoubleValue(colExpected.get(r)))));
		ColumnStats stats = new ColumnStats(colActual, rows);
		double mean = stats.getMean();
		nVals = stats.getNumValues();
		
		for (Row row : rows) {
			double val = TableUtils.getDoubleValue(colActual.get(row));
			if (!Doubles.isFinite(val)) continue;
			
			double err = val - TableUtils.getDoubleValue(colExpected.get(row));
			// Both maxima start at zero, so posErr never goes below 0 and negErr never goes above
			// 0.
			if ((err >= 0) && (err > posErr)) posErr=err;
			else
			if ((err < 0) && (err < negErr)) negErr=err;
			
			if (err >= 0) {
				if (err > posErr) posErr=err;
			} else {
				if (-err < negErr) negErr=err;
			}			
			
			if (Math.abs(err) > absErr) absErr = Math.abs(err);
			mse += square(err);
			// regr first collects the squared spread of the actual values around their mean; it
			// becomes the ratio only after the loop.
			regr += square(val - mean);
		}
		// Example: actual 1, 2, 3 against expected 1, 2, 4 gives squared errors summing to 1 and a
		// spread of 2 around mean 2, so regr is 0.5. With nVals 3, mse is 1/3 and rootMse is about
		// 0.577.
		regr = 1.0 - mse/regr;
		mse /= nVals;
		rootMse = Math.sqrt(mse);
	}
	
	private static double square(double d) {
		return d*d;
	}
	
	public int getNumberOfValues() {
		return nVals;
	}
	
	public double getMaxNegError() {
		return negErr;
	}
	
	public double getMaxPosError() {
		return posErr;
	}
	
	public double getMaxAbsError() {
		return absErr;
	}
	
	public double getMeanSquaredError() {
		return mse;
	}
	
	public double getRegression() {
		return regr;
	}
	
	public double getRootMse() {
		return rootMse;
	}

}
