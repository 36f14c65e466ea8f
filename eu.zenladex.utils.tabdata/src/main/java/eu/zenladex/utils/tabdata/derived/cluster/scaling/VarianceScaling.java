package eu.zenladex.utils.tabdata.derived.cluster.scaling;

import eu.zenladex.utils.tabdata.derived.cluster.IClusterScaler;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

/**
 * Standardize values to 0-mean. 1-std
 */
public class VarianceScaling implements IClusterScaler {

	private final double[] mean;
	private final double[] std;

	/**
	 * Constructor
	 * @param inputs values indexed as: observation index, input index
	 */
	public VarianceScaling(double[][] inputs) {

		// Assumes at least one row, as the first row sets the column count.
		int nRows = inputs.length;
		int nCols = inputs[0].length;
		StandardDeviation stdEval = new StandardDeviation();
		Mean meanEval = new Mean();

		mean = new double[nCols];
		std = new double[nCols];
		double[] vTmp = new double[nRows];
		for (int c = 0; c < nCols; ++c) {
			for (int r = 0; r < nRows; ++r) {
				vTmp[r] = inputs[r][c];
			}

			mean[c] = meanEval.evaluate(vTmp);
			// Sample standard deviation; a constant column, or a single row, gives 0 and is kept
			// at 1 to avoid division by zero, so all its values scale to 0.
			std[c] = stdEval.evaluate(vTmp);
			if (std[c] == 0) {
				std[c] = 1;
			}
		}
	}

	@Override
	public boolean scale(double[] vals) {

		// Loops over vals length, so vals must not be longer than the column count used at
		// construction.
		for (int c = 0; c < vals.length; ++c) {
			vals[c] = (vals[c] - (mean[c])) / std[c];
		}

		return true;
	}

	@Override
	public boolean scaleBack(double[] vals) {

		for (int c = 0; c < vals.length; ++c) {
			vals[c] = (vals[c] * std[c]) + (mean[c]);
		}

		return true;
	}

}
