/*
 * Smooths single-input samples with a trailing moving average over points put in x order. It also
 * exposes the period through an SWT spinner, wizard validation and serialization. innerCompute
 * must run before compute: it stores the ordered x values and smoothed values in xx and yy, and
 * compute hands those to Linear.compute together with new x values. The properties object holds
 * the period and a shared statistics object, which innerCompute refills after each fit.
 */
package eu.zenladex.utils.tabdata.derived.regression.algorithms;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.fittings.Linear;
import eu.zenladex.utils.matrix.Matrix;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.regression.RegressionAlgorithm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * This class implements a Moving Average algorithm as a RegressionAlgorithm.
 * 
 */
public class MovAverageRegressionAlgorithm extends RegressionAlgorithm {
	private final MovAverageRegressionAlgorithmProperties properties;
	/**
	 * Ordered x values from the last innerCompute; compute reads them, so they stay null until a
	 * fit has run.
	 */
	private double[] xx;
	/**
	 * Smoothed values aligned with xx, where the first period-1 entries are the raw values because
	 * no full window ends at them.
	 */
	private double[] yy;

	public static class MovAverageRegressionAlgorithmProperties extends RegressionAlgorithmProperties {
		static final String serializedClassName = "eu.zenladex.utils.trendline.properties.MovAverageRegression";
		/**
		 * Window length used by innerCompute; validate rejects values below 2, while the spinner
		 * below allows a minimum of 1, so choosing 1 shows an error message on the page.
		 */
		int period = 2;

		public static class MovAverageRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics {
			private int period;

			public void setPeriod(int period) {
				this.period = period;
			}

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("\n\tNumber of samples: ").append(getNumPoints());
				builder.append("\n").append("\tAverage Period: ").append(period);
				return builder.toString();
			}
		}

		/** The statistics object for the algorithm. */
		private final MovAverageRegressionAlgorithmStatistics statistics = new MovAverageRegressionAlgorithmStatistics();

		@Override
		public MovAverageRegressionAlgorithmStatistics getStatistics() {
			return statistics;
		}

		@Override
		public String getName() {
			return "Moving Average Regression";
		}

		@Override
		public boolean validate(final CommonWizardPage<?> page) {
			// Clears any earlier error before checking, so a corrected period leaves the page
			// complete again.
			page.setErrorMessage(null);
			page.setPageComplete(true);
			if (period < 2) {
				page.setErrorMessage("Period must be an integer greater than one");
				page.setPageComplete(false);
				return false;
			}
			return true;
		}

		@Override
		public Composite buildPropertiesArea(final CommonWizardPage<?> page, final Composite parent) {
			Composite composite = new Composite(parent, SWT.BORDER);
			composite.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridLayout layout = new GridLayout(2, false);
			layout.verticalSpacing = 10;
			composite.setLayout(layout);
			Label lblPeriod = new Label(composite, SWT.NONE);
			lblPeriod.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblPeriod.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblPeriod.setText("Average Period:");
			final Spinner periodSpinner = new Spinner(composite, SWT.BORDER);
			periodSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			periodSpinner.setIncrement(1);
			periodSpinner.setMinimum(1);
			periodSpinner.setSelection(period);
			periodSpinner.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					int value = periodSpinner.getSelection();
					// The field changes on every spinner step, before validation runs, so period
					// can briefly hold a value that validate rejects.
					period = value;
					update(page);
				}
			});
			return composite;
		}

		@Override
		public void write(final ICmdPacker writer) throws SerializeException {
			writer.add("period", period);
		}

		@Override
		public void read(final ICmdUnpacker reader) throws SerializeException {
			try {
				// Any exception is reported rather than rethrown, and period keeps its previous
				// value.
				period = reader.getPrimitive("period", Integer.class);
			} catch (Exception e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}
	}

	public MovAverageRegressionAlgorithm(final MovAverageRegressionAlgorithmProperties properties) {
		this.properties = properties;
	}

	@Override
	protected MovAverageRegressionAlgorithmProperties getProperties() {
		return properties;
	}

	@Override
	public int getMinimumSamples(final int nInps) {
		// One full window of samples is needed before the first averaged value exists; nInps is
		// not used.
		return properties.period;
	}

	public static boolean validateDimensions(final int nInps) {
		if (nInps == 1) {
			return true;
		}
		return false;
	}

	@Override
	public double[] innerCompute(final double[][] inputs, final double[] values) {
		MovAverageRegressionAlgorithmProperties.MovAverageRegressionAlgorithmStatistics statistics = properties.getStatistics();
		int nPnts = values.length;
		xx = new double[nPnts];
		// index links each ordered position to its original sample, so values can be put in the
		// same order as xx here and put back by Matrix.permute at the end.
		final int[] index = new int[nPnts];
		for (int i = 0; i < nPnts; i++) {
			xx[i] = inputs[i][0];
		}
		Matrix.isort(xx, index);
		Matrix.order(values, index);
		/* And now compute the moving average regression */
		final int pm1 = properties.period - 1;
		// The first period-1 samples prime the running sum and are copied to yy unchanged.
		double mean = 0.0;
		yy = new double[nPnts];
		for (int k = 0; k < pm1; k++) {
			mean += values[k];
			yy[k] = values[k];
		}
		// From here on, mean is a running average: each step adds the newest sample's share,
		// records the result, then drops the oldest sample of that window. With period 3 and
		// values 1,2,3,4, the sum 3 becomes mean 1. Step k=2 records 2, and mean drops to 5/3.
		// Step k=3 records 3.
		mean /= properties.period;
		for (int k = pm1; k < nPnts; k++) {
			mean += values[k] / properties.period;
			yy[k] = mean;
			mean -= values[k - pm1] / properties.period;
		}
		statistics.setNumPoints(nPnts);
		statistics.setPeriod(properties.period);
		statistics.setStatisticsText(statistics.toString());
		// The smoothed result overwrites the caller's values array in place and is restored to
		// input order, and that same array is returned.
		for (int i = 0; i < nPnts; i++) {
			values[i] = yy[i];
		}
		Matrix.permute(values, index);
		return values;
	}

	@Override
	public double[] compute(final double[][] inputs) {
		// Only the first column of each row is read, matching the single-input rule of
		// validateDimensions.
		final int nRows = inputs.length;
		double[] inps = new double[nRows];
		for (int k = 0; k < nRows; k++) {
			inps[k] = inputs[k][0];
		}
		// Any exception yields null, and it is reported only when debugging is enabled.
		try {
			return Linear.compute(xx, yy, inps);
		} catch (Exception e) {
			if (Debug.isEnabled()) {
				ErrorReport.report(e);
			}
		}
		return null;
	}
}
