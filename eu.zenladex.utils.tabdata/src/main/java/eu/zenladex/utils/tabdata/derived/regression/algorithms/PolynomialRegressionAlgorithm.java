/*
 * Fits a polynomial of a chosen degree in one input variable by ordinary least squares from Apache
 * Commons Math, with an optional zero intercept. The degree and intercept settings are edited
 * through SWT widgets, wizard validation and serialization. expandInputs turns the single x column
 * into power columns, and both innerCompute and compute use it, so prediction columns line up with
 * the fitted coefficients. innerCompute stores coeffs and fills the shared statistics object.
 * compute uses coeffs only while their count still matches the current degree and intercept
 * setting.
 */
package eu.zenladex.utils.tabdata.derived.regression.algorithms;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.regression.RegressionAlgorithm;

import java.util.Arrays;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * This class implements a Polynomial regression algorithm as a
 * RegressionAlgorithm.
 * 
 */
public class PolynomialRegressionAlgorithm extends RegressionAlgorithm {
	private final PolynomialRegressionAlgorithmProperties properties;
	/**
	 * Fitted parameters from the last innerCompute: the intercept first unless noIntercept is set,
	 * then one coefficient per power from highest to lowest.
	 */
	private double[] coeffs;

	public static class PolynomialRegressionAlgorithmProperties extends RegressionAlgorithmProperties {
		static final String serializedClassName = "eu.zenladex.utils.trendline.properties.PolynomialRegression";
		int degree = 1;
		/**
		 * When true, the regression is forced through the origin and coeffs has no intercept
		 * entry.
		 */
		boolean noIntercept;

		public static class PolynomialRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics {
			private int degree;
			private double intercept;
			private double[] coeffs;

			public void setDegree(int degree) {
				this.degree = degree;
			}

			public void setIntercept(double intercept) {
				this.intercept = intercept;
			}

			public void setCoeffs(double[] coeffs) {
				this.coeffs = coeffs;
			}

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("\n").append("\tPolynomial degree: ").append(degree);
				builder.append("\n").append("\tIntercept: ").append(String.format("%.5g", intercept));
				builder.append("\n").append("\tCoeffs:\t");
				// coeffs must be set before this runs; innerCompute sets it before building the
				// statistics text.
				for (double coeff : coeffs) {
					builder.append(String.format("%.5g\n\t\t\t", coeff));
				}
				return super.toString() + "\n" + builder.toString();
			}
		}

		/** The statistics object for the algorithm. */
		private final PolynomialRegressionAlgorithmStatistics statistics = new PolynomialRegressionAlgorithmStatistics();

		@Override
		public PolynomialRegressionAlgorithmStatistics getStatistics() {
			return statistics;
		}

		@Override
		public String getName() {
			return "Polynomial Regression (one dimension)";
		}

		@Override
		public boolean validate(final CommonWizardPage<?> page) {
			page.setErrorMessage(null);
			page.setPageComplete(true);
			// The spinner's minimum is 1, so a non-positive degree can only come from read or the
			// default state of other code paths.
			if (degree <= 0) {
				page.setErrorMessage("Degree must be a positive integer");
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

			Label lblOrder = new Label(composite, SWT.NONE);
			lblOrder.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblOrder.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblOrder.setText("Degree of Polynomial:");

			final Spinner orderSpinner = new Spinner(composite, SWT.BORDER);
			orderSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			orderSpinner.setIncrement(1);
			orderSpinner.setMinimum(1);
			orderSpinner.setSelection(degree);
			orderSpinner.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					int value = orderSpinner.getSelection();
					degree = value;
					update(page);
				}
			});

			Label lblIntercept = new Label(composite, SWT.NONE);
			lblIntercept.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblIntercept.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblIntercept.setText("Intercept:");

			final Button nullIntercept = new Button(composite, SWT.CHECK);
			nullIntercept.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			nullIntercept.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			nullIntercept.setText("Set to 0");
			nullIntercept.setSelection(noIntercept);
			nullIntercept.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// The check box writes noIntercept directly, which changes the coefficient
					// count compute expects until the next fit.
					noIntercept = nullIntercept.getSelection();
					update(page);
				}
			});
			return composite;
		}

		@Override
		public void write(final ICmdPacker writer) throws SerializeException {
			writer.add("degree", degree);
			writer.add("nointercept", noIntercept);
		}

		@Override
		public void read(final ICmdUnpacker reader) throws SerializeException {
			try {
				// An exception on either key is reported, not rethrown; a failure on degree skips
				// reading nointercept, leaving it unchanged.
				degree = reader.getPrimitive("degree", Integer.class);
				noIntercept = reader.getPrimitive("nointercept", Boolean.class);
			} catch (Exception e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}
	}

	public PolynomialRegressionAlgorithm(final PolynomialRegressionAlgorithmProperties properties) {
		this.properties = properties;
	}

	@Override
	protected PolynomialRegressionAlgorithmProperties getProperties() {
		return properties;
	}

	@Override
	public int getMinimumSamples(final int nInps) {
		// A degree-d fit with an intercept has d+1 parameters, so d+1 samples are the least that
		// determine it; nInps is not used.
		return properties.degree + 1;
	}

	public static boolean validateDimensions(final int nInps) {
		if (nInps == 1) {
			return true;
		}
		return false;
	}

	@Override
	public double[] innerCompute(double[][] inputs, final double[] values) {
		PolynomialRegressionAlgorithmProperties.PolynomialRegressionAlgorithmStatistics statistics = properties.getStatistics();
		int nPnts = values.length;
		// The x column becomes degree power columns before fitting; for example, degree 2 turns
		// x=3 into [9, 3].
		inputs = expandInputs(inputs);
		OLSMultipleLinearRegression regressor = new OLSMultipleLinearRegression();
		regressor.setNoIntercept(properties.noIntercept);
		regressor.newSampleData(values, inputs);
		coeffs = regressor.estimateRegressionParameters();
		// estimateResiduals gives measured minus fitted for each sample, so subtracting it from
		// the measured values yields the fitted curve; with value 5 and residual 0.5 the output is
		// 4.5.
		double[] outs = regressor.estimateResiduals();
		for (int k = 0; k < nPnts; k++) {
			outs[k] = values[k] - outs[k]; // measured minus residuals
		}
		statistics.setNumPoints(nPnts);
		statistics.setDegree(properties.degree);
		// Without an intercept, all parameters are power coefficients; otherwise the first is
		// split off as the intercept and the rest are copied from index 1.
		if (properties.noIntercept) {
			statistics.setIntercept(0.0);
			statistics.setCoeffs(Arrays.copyOf(coeffs, coeffs.length));
		} else {
			statistics.setIntercept(coeffs[0]);
			statistics.setCoeffs(Arrays.copyOfRange(coeffs, 1, coeffs.length));
		}
		statistics.setrSquared(regressor.calculateRSquared());
		statistics.setStdError(regressor.estimateRegressionStandardError());
		statistics.setSumSquares(regressor.calculateTotalSumOfSquares());
		statistics.setStatisticsText(statistics.toString());
		return outs;
	}

	@Override
	public double[] compute(final double[][] inputs) {
		// dIndx skips the intercept slot in coeffs. nCoef is degree+1 with an intercept and degree
		// without, since getMinimumSamples ignores its argument.
		int dIndx = (properties.noIntercept) ? 0 : 1;
		int nCoef = (properties.noIntercept) ? (getMinimumSamples(inputs[0].length) - 1) : getMinimumSamples(inputs[0].length);
		int nRows = inputs.length;
		// Gives null when no fit has run or when degree or the intercept setting changed since the
		// fit, so the coefficient count no longer matches.
		if (coeffs != null && coeffs.length == nCoef) {
			double[][] tInputs = expandInputs(inputs);
			int nDims = tInputs[0].length;
			double[] outs = new double[nRows];
			for (int r = 0; r < nRows; r++) {
				if (!properties.noIntercept) {
					outs[r] = coeffs[0];
				}
				// With degree 2, an intercept and coeffs [1, 0.5, 2], x=3 expands to [9, 3] and
				// gives 1 + 0.5*9 + 2*3 = 11.5.
				for (int c = 0; c < nDims; c++) {
					outs[r] += coeffs[c + dIndx] * tInputs[r][c];
				}
			}
			return outs;
		}
		return null;
	}

	private double[][] expandInputs(final double[][] inputs) {
		if (properties.degree == 1) {
			// For degree 1 the input array is returned as it is, so any extra columns would also
			// pass through; validateDimensions limits the input to one column.
			return inputs;
		}
		int nRows = inputs.length;
		// Columns run from the highest power down: the last column holds x, and each earlier
		// column multiplies the next one by x, so degree 3 with x=2 gives [8, 4, 2].
		double[][] outputs = new double[nRows][properties.degree];
		int last = properties.degree - 1;
		for (int r = 0; r < nRows; r++) {
			outputs[r][last] = inputs[r][0];
		}
		for (int c = last - 1; c >= 0; c--) {
			int cp1 = c + 1;
			for (int r = 0; r < nRows; r++) {
				outputs[r][c] = outputs[r][cp1] * inputs[r][0];
			}
		}
		return outputs;
	}
}
