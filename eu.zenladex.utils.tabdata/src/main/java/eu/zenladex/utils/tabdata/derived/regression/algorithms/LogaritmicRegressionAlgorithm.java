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
 * computing best fit for an logaritmic model. Basically it fits into:
 * y = a1*ln(x1) + a2*ln(x2) + ....an*ln(xn) + b
 * This is a n independent parameter fitting (required numPoint&gt;=numDim+1)
 */
public class LogaritmicRegressionAlgorithm extends RegressionAlgorithm {

    /**
     * LogaritmicRegressionAlgorithmProperties is the properties specification class for @link LogaritmicRegressionAlgorithm
     * As the logaritmic model is fixed, no additional parameters are needed or
     * supplied
     *
     */
    static public class LogaritmicRegressionAlgorithmProperties extends RegressionAlgorithmProperties {
        /**
         * This name is the identifier used for serialization, so changing it would break reading
         * properties that were written before.
         */
        final static String serializedClassName = "eu.zenladex.utils.trendline.properties.LogaritmicRegression";

        static public class LogaritmicRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics {
            private double[] coeffs;

            public void setCoeffs(double[] coeffs) {
                this.coeffs = coeffs;
            }

            @Override
            public String toString() {
                final StringBuilder builder = new StringBuilder();
                builder.append("\n\tCoeffs:\t");
                for (double coeff : coeffs) {
                    builder.append(String.format("%.5g\n\t\t\t",coeff));
                }

                return super.toString()+"\n"+builder.toString();
            }
        }
        private final LogaritmicRegressionAlgorithmStatistics statistics = new LogaritmicRegressionAlgorithmStatistics();

        @Override
        public LogaritmicRegressionAlgorithmStatistics getStatistics() {
            return statistics;
        }

        @Override
        public String getName() {
            return "Logaritminc Regression";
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

    private final LogaritmicRegressionAlgorithmProperties properties;
    private double[] coeffs;

    public LogaritmicRegressionAlgorithm(LogaritmicRegressionAlgorithmProperties props) {
        this.properties = props;
        coeffs = null;
    }

    @Override
    protected LogaritmicRegressionAlgorithmProperties getProperties() {
        return properties;
    }

    /**
     * Rreturns minimum data points allowed
     * @param int numDims (number of independent params to the interpolating fun.n)
     * @return int min
     */
    public int getMinimumSamples(int numDims) {
        // The intercept plus one coefficient per dimension needs at least numDims + 1 points.
        return numDims + 1;
    }
    
    /**
    * Returns true if this algorithm can process numParams params
    * @param numDims int number of dimensions (independent params)
    * @return true if this alg can process numParams params, false otherwise 
    */
    public static boolean validateDimensions(int numDims) {
        if (numDims > 0) {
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
    public double[] innerCompute(final double[][] inputs, final double[] outputs) {
        final LogaritmicRegressionAlgorithmProperties.LogaritmicRegressionAlgorithmStatistics statistics = properties.getStatistics();
        final int numPoints = outputs.length;
        // scale inputs to a logaritmic model 
        double[][] tInputs = scaleInputs(inputs);

        // find best fit for the curve
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        regression.newSampleData(outputs,tInputs);
        coeffs = regression.estimateRegressionParameters();

        // effective points fitted by line
        final double[] effPoint = regression.estimateResiduals();
        for (int i = 0; i < numPoints; i++) {
            // Residuals are computed against the untransformed outputs, since only the inputs were
            // log-scaled, so output minus residual gives the fitted y.
            effPoint[i] = outputs[i] - effPoint[i]; 
        }
        // end of compute

        // set other properties
        statistics.setNumPoints(numPoints);
        // The statistics hold a reference to the same array that compute uses, not a copy.
        statistics.setCoeffs(coeffs);
        statistics.setrSquared(regression.calculateRSquared());
        statistics.setStdError(regression.estimateRegressionStandardError());
        statistics.setSumSquares(regression.calculateTotalSumOfSquares());
        statistics.setStatisticsText(""+statistics.toString());

        return effPoint;
    }

    /**
     * Returns the compute values obtained by the model identified by coeffs
     * @param inputs the table of independent coordinate. inputs[i][j] is the value of the j-th independent
     *        parameter on i-th data point
     * @return outputs identified by coeffs. result[i] is the value of
     *         coeffs[0]+Sum(coeffs[j+1]*ln(inputs[i][j]))
     */
    public double[] compute(final double[][] inputs) {
        int numPoints = inputs.length;
        int numDim = inputs[0].length;

        // Returns null before any fit, or when the number of dimensions differs from the one used
        // for fitting.
        if (coeffs == null || coeffs.length!=numDim+1) {
            return null;
        }

        double result[] = new double[numPoints];
        // Inputs are log-scaled here in the same way as during fitting, so the coefficients are
        // applied in the same space they were estimated in.
        double[][] tInputs = scaleInputs(inputs);

        for (int np = 0; np < numPoints; ++np) {
            // coeffs[0] is the intercept b; e.g. b = 1, a1 = 2, x1 = e gives 1 + 2*1 = 3.
            result[np] = coeffs[0];
            for (int nd = 0; nd < numDim; ++nd) {
                result[np] += coeffs[nd+1] * tInputs[np][nd];
            }
        }
        return result;
    }

    /**
     * Return the natural logarithm of the data fo further fitting
     * @param data values to transform
     * @return natural logarithm of each value
     */
    private static double[][] scaleInputs(final double[][] data) {
        final int numPoints = data.length;
        // Takes the column count from the first row, so every row is assumed to have the same
        // length and the array must not be empty.
        final int numDim = data[0].length;
        final double[][] inputs = new double[numPoints][numDim];

        for (int pnt = 0; pnt < numPoints; pnt++) {
            for (int dim = 0; dim < numDim; dim++) {
                inputs[pnt][dim] = Math.log(data[pnt][dim]);
            }
        }
        return inputs;
    }
    
    @Override
    protected boolean isValid(double[] inputs, double output) {
        // Points the base check rejects, and points with an input <= 0, are not valid.
        if( super.isValid(inputs, output)) {
            final int numDim = inputs.length;
            for (int dim = 0; dim < numDim; dim++) {
                if(inputs[dim]<=0) return false;
            }
            return true;
        }
        return false;
    }
}
