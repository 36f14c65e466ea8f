package eu.zenladex.utils.tabdata.derived.regression.algorithms;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.regression.RegressionAlgorithm;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Thin wrapper for OLSMultipleLinearRegressor which scales data to allow
 * computing best fit for an exponential model. Basically it fits into:
 * ln(y) = a*x + b
 * with
 * y = K * e^ax
 * and finally
 * K = e^b.
 * This is a 1 independent parameter fitting (required numPoints>1)
 */
public class ExponentialRegressionAlgorithm extends RegressionAlgorithm {

    /**
     * ExponentialRegressionAlgorithmProperties is the properties specification class for @link ExponentialRegressionAlgorithm
     * As the exponential model is fixed, currently no additional parameters are needed or
     * supplied
     *
     */
    static public class ExponentialRegressionAlgorithmProperties extends RegressionAlgorithmProperties {
        /**
         * This name is the identifier used for serialization, so changing it would break reading
         * properties that were written before.
         */
        final static String serializedClassName = "eu.zenladex.utils.trendline.properties.ExponentialRegression";

        static public class ExponentialRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics {
            private double exponent;
            private double multiplier;

            public void setExponent(double exponent) {
                this.exponent = exponent;
            }
            public void setMultiplier(double multiplier) {
                this.multiplier = multiplier;
            }

            @Override
            public String toString() {
                final StringBuilder builder = new StringBuilder();
                builder.append("\n\tMultiplier: "+String.format("%.5g",multiplier));
                builder.append("\n\tExponent: "+String.format("%.5g",exponent));

                return super.toString()+"\n"+builder.toString();
            }
        }
        /**
         * A single statistics instance is created once per properties object, and each call to
         * innerCompute overwrites its values.
         */
        private final ExponentialRegressionAlgorithmStatistics statistics = new ExponentialRegressionAlgorithmStatistics();

        @Override
        public ExponentialRegressionAlgorithmStatistics getStatistics() {
            return statistics;
        }

        @Override
        public String getName() {
            return "Exponential Regression";
        }

        @Override
        public boolean validate(CommonWizardPage<?> page) {
            page.setErrorMessage(null);
            page.setPageComplete(true);
            return true;
        }

        @Override
        public Composite buildPropertiesArea(final CommonWizardPage<?> page, Composite parent){
            final Composite composite = new Composite(parent, SWT.BORDER);
            composite.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));

            composite.setLayout(new GridLayout(1, false));
            Label lbl = new Label(composite, SWT.NONE);
            lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
            lbl.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lbl.setText("No other information required");
            return composite;
        }

        @Override
        public void write(final ICmdPacker writer)
                throws SerializeException {
            // no other props to serialize
        }

        @Override
        public void read(final ICmdUnpacker reader)
                throws SerializeException {
            // no other props to deserialize
        }
    }

    private final ExponentialRegressionAlgorithmProperties properties;
    private double[] coeffs;

    public ExponentialRegressionAlgorithm(ExponentialRegressionAlgorithmProperties props) {
        this.properties = props;
        coeffs = null;
    }

    @Override
    protected ExponentialRegressionAlgorithmProperties getProperties() {
        return properties;
    }

    /**
     * Rreturns minimum data points allowed
     * @param int numDims (number of independent params to the interpolating fun.n)
     * @return int min
     */
    public int getMinimumSamples(int numDims) {
        // An intercept plus one slope per dimension needs at least numDims + 1 points; e.g. one
        // dimension needs 2 points.
        return numDims + 1;
    }
    
    /**
     * Returns true if this algorithm can process numParams params
     * @param numDims int number of dimensions (independent params)
     * @return true if this alg can process numParams params, false otherwise 
     */
    public static boolean validateDimensions(int numDims) {
        // Only one independent parameter is supported, since the exponent is taken from a single
        // slope.
        if (numDims == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Internal compute that actually compute coefficients for the given point &amp; sets
     * trend algorithm properties
     * 
     * @param inputs inputs[i][j] contains the value of the j-th independent
     *        parameter at the i-th data point
     * @param outputs outputs[i] is the dependent value at the i-th data point
     * @return effective points fitted by the curve
     */
    public double[] innerCompute(final double[][] inputs, double[] outputs) {
        final ExponentialRegressionAlgorithmProperties.ExponentialRegressionAlgorithmStatistics statistics = properties.getStatistics();
        final int numPoints = outputs.length;
        // scale outputs natural logarithm
        outputs = scaleOutputs(outputs);

        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        regression.newSampleData(outputs,inputs);
        coeffs = regression.estimateRegressionParameters();

        // set other properties
        statistics.setNumPoints(numPoints);
        // coeffs[0] is the fitted intercept b of ln(y) = a*x + b, so the multiplier K is e^b; e.g.
        // b = 0.693 gives K of about 2.0.
        statistics.setMultiplier(Math.exp(coeffs[0]));
        // coeffs[1] is the slope a of ln(y) against the single independent parameter, used
        // directly as the exponent.
        statistics.setExponent(coeffs[1]);
        statistics.setrSquared(regression.calculateRSquared());
        statistics.setStdError(regression.estimateRegressionStandardError());
        statistics.setSumSquares(regression.calculateTotalSumOfSquares());
        statistics.setStatisticsText(""+statistics.toString());

        // The returned points come from the exponential model rather than from the residuals,
        // because the residuals belong to the log-scaled outputs and not to the original y values.
        return compute(inputs);
    }

    /**
     * Returns the compute values obtained by the model identified by coeffs
     * @param inputs the table of independent coordinate. inputs[i][j] is the value of the j-th independent
     *        parameter on i-th data point
     * @return outputs identified by coeffs. result[i] is the value of
     *         exp(coeffs[1]*inputs[i][0]+coeffs[0])
     */
    public double[] compute(final double[][] inputs) {
        int numPoints = inputs.length;
        int numDim = inputs[0].length;

        // Returns null before any fit, or when the shape of inputs does not match the
        // single-parameter model with its intercept coefficient.
        if (coeffs == null || coeffs.length!=numDim+1 || numDim != 1) {
            return null;
        }

        double[] result = new double[numPoints];

        for (int np = 0; np < numPoints; ++np) {
            // Evaluates K * e^(a*x) as e^(a*x + b); e.g. a = 0.5, b = 0, x = 2 gives e^1, about
            // 2.718.
            result[np] = Math.exp(coeffs[1] * inputs[np][0]+coeffs[0]);
        }
        return result;
    }

    /**
     * Return the natural logarithm of the data fo further fitting
     * @param data values to transform
     * @return natural logarithm of each value
     */
    private static double[] scaleOutputs(final double[] data) {
        // Returns a new array, so the caller's outputs are left unchanged.
        final int numPoints = data.length;
        final double[] outputs = new double[numPoints];

        for (int pnt = 0; pnt < numPoints; pnt++) {
            outputs[pnt] = Math.log(data[pnt]);
        }
        return outputs;
    }
    @Override
    protected boolean isValid(double[] inputs, double output) {
        // Points the base check rejects, and points with output <= 0, are not valid.
        return super.isValid(inputs, output) && output > 0;
    }
}
