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

/**
 * Thin wrapper for OLSMultipleLinearRegressor which scales data to allow
 * computing best fit for an linear model. Basically it fits into:
 * y = a1*x1 + a2*x2 + ....an*xn + b
 * This is a n independent parameter fitting (required numPoint&gt;=numDim+1)
 */
public class LinearRegressionAlgorithm extends RegressionAlgorithm {

    /**
     * LinearRegressionAlgorithmProperties is the properties specification class for @link LinearRegressionAlgorithm
     * Basically it allows to force the intercept of the model to 0
     *
     */
    static public class LinearRegressionAlgorithmProperties extends RegressionAlgorithmProperties {
        final static String serializedClassName = "eu.zenladex.utils.trendline.properties.LinearRegression";

        static public class LinearRegressionAlgorithmStatistics extends RegressionAlgorithmStatistics {
            private double intercept;
            private double[] slopes;

            public void setIntercept(double intercept) {
                this.intercept = intercept;
            }
            public void setSlopes(double[] slopes) {
                this.slopes = slopes;
            }

            @Override
            public String toString() {
                final StringBuilder builder = new StringBuilder();
                builder.append("\n\tIntercept: "+String.format("%.5g",intercept));
                builder.append("\n\tSlopes:\t");
                // If toString runs before any fit, slopes is still null and this loop throws.
                for (double coeff : slopes) {
                    builder.append(String.format("%.5g\n\t\t\t",coeff));
                }

                return super.toString()+"\n"+builder.toString();
            }
        }
        private final LinearRegressionAlgorithmStatistics statistics = new LinearRegressionAlgorithmStatistics();

        @Override
        public LinearRegressionAlgorithmStatistics getStatistics() {
            return statistics;
        }

        /**
         * When true the intercept is forced to 0, otherwise
         * it is computed too.
         * Default is false.
         */
        boolean noIntercept;

        @Override
        public String getName() {
            return "Linear Regression";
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

            GridLayout layout = new GridLayout(2, true);
            layout.verticalSpacing = 10;
            composite.setLayout(layout);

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
                public void widgetSelected(SelectionEvent e) {
                    // The flag is stored straight into the properties, and update refreshes the
                    // wizard page state.
                    noIntercept = nullIntercept.getSelection();
                    update(page);
                }
            });
            return composite;
        }

        @Override
        public void write(final ICmdPacker writer)
                throws SerializeException {
            // The key name must match the one used in read, otherwise the flag cannot be restored.
            writer.add("nointercept", noIntercept);
        }

        @Override
        public void read(final ICmdUnpacker reader)
                throws SerializeException {
            try {
                // The unpacked value is unboxed into a boolean, so a missing key surfaces as a
                // NullPointerException that is reported, and noIntercept keeps its previous value.
                noIntercept = reader.getPrimitive("nointercept",Boolean.class);
            } catch (NullPointerException e) {
                ErrorReport.report("Error in reading algorithm properties",e);
            }
        }
    }

    private final LinearRegressionAlgorithmProperties properties;
    private double[] coeffs;

    public LinearRegressionAlgorithm(LinearRegressionAlgorithmProperties props) {
        this.properties = props;
        coeffs = null;
    }

    @Override
    protected LinearRegressionAlgorithmProperties getProperties() {
        return properties;
    }

    /**
     * Rreturns minimum data points allowed
     * @param int numDims (number of independent params to the interpolating fun.n)
     * @return int min
     */
    public int getMinimumSamples(int numDims) {
        // One coefficient per dimension plus the intercept; e.g. 3 dimensions need 4 points. When
        // the intercept is forced to 0, this bound is still applied.
        return numDims + 1;
    }
    
    /**
     * Returns true if this algorithm can process numParams params
     * @param numDims int number of dimensions (independent params)
     * @return true if this alg can process numParams params, false otherwise 
     */
    public static boolean validateDimensions(int numDims) {
        // Any positive number of independent parameters is accepted.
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
     * @return effective points fitted by the line
     */
    public double[] innerCompute(final double[][] inputs, final double[] outputs) {
        final LinearRegressionAlgorithmProperties.LinearRegressionAlgorithmStatistics statistics = properties.getStatistics();
        final int numPoints = outputs.length;
        
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression(); 
        regression.setNoIntercept(properties.noIntercept);
        regression.newSampleData(outputs, inputs); 
        coeffs = regression.estimateRegressionParameters();
        // effective points fitted by line
        final double[] effPoint = regression.estimateResiduals();
        for (int i = 0; i < numPoints; i++) {
            // The fitted value equals the observed value minus the residual, so this turns the
            // residual array into the points on the fitted line in place.
            effPoint[i] = outputs[i] - effPoint[i]; 
        }
        // end of compute
        
        // set other properties
        statistics.setNumPoints(numPoints);
        // Without an intercept, the library returns slope coefficients only; with one, coeffs[0]
        // is the intercept and the slopes follow it.
        if(properties.noIntercept) {
            statistics.setIntercept(0);
            // The slopes are copied so that the statistics do not share the coeffs array used by
            // compute.
            statistics.setSlopes(Arrays.copyOf(coeffs,coeffs.length));
        }else {
            statistics.setIntercept(coeffs[0]);
            statistics.setSlopes(Arrays.copyOfRange(coeffs,1,coeffs.length));
        }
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
     *         coeffs[0]+Sum(coeffs[j+1]*inputs[i][j]) (without coeffs[0]
     *         and with coeffs[j] when the intercept is forced to 0)
     */
    public double[] compute(final double[][] inputs) {
        // The offset at which the slope coefficients start inside coeffs: 0 with no intercept, 1
        // when coeffs[0] holds the intercept.
        int index = properties.noIntercept?0:1;
        int numPoints = inputs.length;
        int numDim = inputs[0].length;

        // Returns null before any fit, or when the dimension count differs from the one used for
        // fitting; flipping noIntercept after a fit also causes this mismatch.
        if (coeffs == null || coeffs.length!=numDim+index) {
            return null;
        }

        double result[] = new double[numPoints];

        for (int np = 0; np < numPoints; ++np) {
            // With no intercept, the entry keeps the zero it got from array creation before the
            // slopes are summed.
            if(!properties.noIntercept) result[np] = coeffs[0];
            for (int nd = 0; nd < numDim; ++nd) {
                result[np] += coeffs[nd+index] * inputs[np][nd];
            }
        }
        return result;
    }
}
