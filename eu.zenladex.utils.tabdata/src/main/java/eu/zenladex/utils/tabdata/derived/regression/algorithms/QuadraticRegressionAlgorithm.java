/*
 * Fits and evaluates a second-order polynomial regression. Each input row is expanded into squared
 * columns, plus optional linear columns and optional pairwise-product columns, and these are
 * passed to an ordinary least-squares solver. The nested properties class holds three flags (zero
 * intercept, first-order terms, interaction terms), edits them through checkboxes, and writes and
 * reads them. The algorithm reads the same flags both when sizing the expanded columns and when
 * fitting. innerCompute must run before compute, because it stores the fitted parameters that
 * compute then applies to new rows and it fills the shared statistics object with a summary.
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

public class QuadraticRegressionAlgorithm extends RegressionAlgorithm {

	public static class QuadraticRegressionAlgorithmProperties extends RegressionAlgorithmProperties
	{
		static final String serializedClassName = "eu.zenladex.utils.trendline.properties.QuadraticRegression";

		public static class QuadraticRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics
		{
			/**
			 * Model summary filled by innerCompute; coeffs excludes the intercept, which is held
			 * separately and is 0.0 when the intercept is forced to zero.
			 */
			private double intercept;
			private double[] coeffs;
			private String firstOrderTerm;
			private String interactionTerm;

			public void setFirstOrderTerm(String firstOrderTerm)
			{
				this.firstOrderTerm = firstOrderTerm;
			}

			public void setInteractionTerm(String interactionTerm)
			{
				this.interactionTerm = interactionTerm;
			}

			public void setIntercept(double intercept)
			{
				this.intercept = intercept;
			}

			public void setCoeffs(double[] coeffs)
			{
				this.coeffs = coeffs;
			}


			@Override
			public String toString()
			{
				// Lists the coefficients in expanded column order (squares first, then
				// interactions, then first-order terms, as laid out by expandInputs), each with
				// five significant digits.
				StringBuilder builder = new StringBuilder();
				builder.append("\n\tFirst order terms: "+firstOrderTerm);
				builder.append("\n\tInteraction terms: "+interactionTerm);
				builder.append("\n\tIntercept: "+String.format("%.5g", intercept));
				builder.append("\n\tCoeffs:\t");
				for (double coeff : coeffs) {
					builder.append(String.format("%.5g\n\t\t\t", coeff));
				}
				return super.toString() + "\n" +builder.toString();
			}
		};

		private final QuadraticRegressionAlgorithmStatistics statistics = new QuadraticRegressionAlgorithmStatistics();

		/**
		 * Flags shared by the checkbox listeners, write/read and the algorithm; they decide both
		 * how many expanded columns exist and whether a leading intercept parameter is fitted.
		 */
		boolean noIntercept;
		boolean interactions;
		boolean firstorders;

		@Override
		public String getName() {
			return "Second Order Regression";
		}

		@Override
		public boolean validate(CommonWizardPage<?> page)
		{
			// Every flag combination is accepted, so the page is cleared of errors and marked
			// complete unconditionally.
			page.setErrorMessage(null);
			page.setPageComplete(true);
			return true;
		}

		@Override
		public Composite buildPropertiesArea(final CommonWizardPage<?> page, Composite parent)
		{
			// Two-column grid with a right-aligned label in the first column and its checkbox in
			// the second, one row per flag.
			Composite composite = new Composite(parent, SWT.BORDER);
			composite.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridLayout compositeLayout = new GridLayout(2, false);
			compositeLayout.verticalSpacing = 10;
			composite.setLayout(compositeLayout);

			Label lblIntercept = new Label(composite, SWT.NONE);
			lblIntercept.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblIntercept.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblIntercept.setText("Intercept:");
			final Button nullIntercept = new Button(composite, SWT.CHECK);
			nullIntercept.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			nullIntercept.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			nullIntercept.setText("Set to 0");
			nullIntercept.setSelection(noIntercept);
			// Each toggle writes its flag straight into these properties and calls update(page) so
			// the page reflects the change at once.
			nullIntercept.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					noIntercept = nullIntercept.getSelection();
					update(page);
				}
			});




			Label lblFirstOrder = new Label(composite, SWT.NONE);
			lblFirstOrder.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblFirstOrder.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblFirstOrder.setText("First Order:");
			final Button hasFirstOrder = new Button(composite, SWT.CHECK);
			hasFirstOrder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			hasFirstOrder.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			hasFirstOrder.setText("Has first order terms");
			hasFirstOrder.setSelection(firstorders);
			hasFirstOrder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					firstorders = hasFirstOrder.getSelection();
					update(page);
				}
			});




			Label lblInteractions = new Label(composite, SWT.NONE);
			lblInteractions.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblInteractions.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblInteractions.setText("Interactions:");
			final Button hasInteractions = new Button(composite, SWT.CHECK);
			hasInteractions.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			hasInteractions.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			hasInteractions.setText("Has interaction terms");
			hasInteractions.setSelection(interactions);
			hasInteractions.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					interactions = hasInteractions.getSelection();
					update(page);
				}
			});

			return composite;
		}

		@Override
		public void write(ICmdPacker writer) throws SerializeException {
			// These keys must match the ones read back in read.
			writer.add("nointercept", noIntercept);
			writer.add("interactions", 	interactions);
			writer.add("firstorders", firstorders);
		}

		@Override
		public void read(ICmdUnpacker reader) throws SerializeException {
			// A NullPointerException is reported instead of thrown; flags read before the failure
			// keep their new values and later ones keep their previous values.
			try {
				noIntercept = reader.getPrimitive("nointercept", Boolean.class);
				interactions = reader.getPrimitive("interactions", Boolean.class);
				firstorders = reader.getPrimitive("firstorders", Boolean.class);
			} catch (NullPointerException e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}
		
		@Override
		public QuadraticRegressionAlgorithmStatistics getStatistics() {
			return statistics;
		}
		
	}

	private final QuadraticRegressionAlgorithmProperties properties;
	/**
	 * Parameters from the last innerCompute in solver order: the intercept first unless
	 * noIntercept is set, then one per expanded column; null until a fit has run.
	 */
	private double[] coeffs;

	public QuadraticRegressionAlgorithm(QuadraticRegressionAlgorithmProperties properties)
	{
		this.properties = properties;
		this.coeffs = null;
	}

	@Override
	protected QuadraticRegressionAlgorithmProperties getProperties() {
		return properties;
	}

	@Override
	public int getMinimumSamples(int nInps) {
		// Counts the model parameters, which is also the smallest sample count that lets least
		// squares determine them. That is one per squared input plus the intercept, then nInps
		// linear terms and nInps*(nInps-1)/2 pairwise products when enabled; for example, 3 inputs
		// with both options give 4 + 3 + 3 = 10.
		int min = nInps+1;
		if (properties.firstorders ) min += nInps;
		if (properties.interactions) min += nInps * (nInps - 1)/2;
		return min;
	}
	/**
	 * Accepts any positive input count; zero or negative counts are rejected.
	 */
	public static boolean validateDimensions(int nInps) {
		if (nInps > 0) return true;
		return false;
	}


	@Override
	public double[] innerCompute(double[][] inputs, double[] values) {
		QuadraticRegressionAlgorithmProperties.QuadraticRegressionAlgorithmStatistics statistics = properties.getStatistics();

		int nPnts = values.length;
		inputs = expandInputs(inputs);
		OLSMultipleLinearRegression regressor =  new OLSMultipleLinearRegression();
		regressor.setNoIntercept(properties.noIntercept);
		regressor.newSampleData(values, inputs);
		coeffs = regressor.estimateRegressionParameters();
		// The solver returns residuals, so fitted values are recovered as observed minus residual;
		// for example, value 5.0 with residual 0.3 gives fitted 4.7.
		double[] outs = regressor.estimateResiduals();
		for (int k = 0; k < nPnts; k++) {
			outs[k] = values[k] - outs[k];
		}

		statistics.setNumPoints(nPnts);
		statistics.setFirstOrderTerm(properties.firstorders  ? "Yes" : "No");
		statistics.setInteractionTerm(properties.interactions ? "Yes" : "No");
		// Without an intercept every parameter belongs to an expanded column; otherwise parameter
		// 0 is the intercept and is split off.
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
	public double[] compute(double[][] inputs) {
		// dIndx skips the intercept slot in coeffs. nCoef is the parameter count implied by the
		// current flags and input width; if it differs from the stored fit (flags or input count
		// changed since innerCompute), null is returned instead of misapplying the parameters.
		int dIndx = (properties.noIntercept) ? 0 : 1;
		int nCoef = (properties.noIntercept) ? getMinimumSamples(inputs[0].length)-1 : getMinimumSamples(inputs[0].length);
		int nRows = inputs.length;

		
		if (coeffs == null || coeffs.length != nCoef) return null;
		double[][] tInputs = expandInputs(inputs);
		int nDims = tInputs[0].length;
		double[] outs = new double[nRows];
		
		for (int r = 0; r < nRows; r++) {
			// With no intercept the row starts from the array's default 0.0.
			if (!properties.noIntercept) outs[r] = coeffs[0];
			for (int c = 0; c < nDims; c++) {
				outs[r] += coeffs[c + dIndx] * tInputs[r][c]; 
			}
		}
		return outs;
	}

	/**
	 * Reads inputs[0], so at least one row is required, and every row is taken to have that row's
	 * width.
	 */
	private double[][] expandInputs(double[][] inputs) {
		int nRows = inputs.length;
		int nDims = inputs[0].length;
		// The column count is the parameter count minus the intercept slot. For nDims inputs,
		// squares go in columns 0..nDims-1, pairwise products follow, and linear terms take the
		// last nDims columns.
		int nCols = getMinimumSamples(nDims) -1;
		double[][] outputs = new double[nRows][nCols];

		//For each input, calculate their second order term =: c = r*r
		for (int r = 0; r < nRows; r++) {
			for (int c = 0; c < nDims; c++) {
				outputs[r][c] = inputs[r][c]*inputs[r][c];
			}
		}

		//If no first order term is specified, don't do anything
		if (properties.firstorders) {			
			// Putting the linear terms at the end lets the interaction block always start at
			// nDims. With 3 inputs and both options nCols is 9: squares in 0-2, products in 3-5,
			// linear terms in 6-8.
			int offset = nCols - nDims;
			for (int c = 0; c < nDims; c++, offset++) {
				for (int r = 0; r < nRows; r++)	outputs[r][offset] = inputs[r][c];
			}
		}
		
		
		//If no interaction is necessary, don't do anything
		if (!properties.interactions) return outputs;

		//Calculate dimensions' interactions
		int offset = nDims;
		
		// Pairs are taken with c1 < c2 so each product appears once; for 3 inputs the order is
		// x0*x1, x0*x2, x1*x2.
		for (int c1 = 0; c1 < nDims; c1++) {
			for (int c2 = c1+1; c2 < nDims; c2++, offset++) {
				for (int r = 0; r < nRows; r++) {
					outputs[r][offset] = inputs[r][c1] * inputs[r][c2];
				}
			}
		}

		return outputs;
	}


}
