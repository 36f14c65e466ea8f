/*
 * Rescales each column linearly into 0..1 using the per-column minimum and range taken from the
 * constructor's rows, and scaleBack undoes that mapping; both change the array passed in.
 */
package eu.zenladex.utils.tabdata.derived.cluster.scaling;

import eu.zenladex.utils.tabdata.derived.cluster.IClusterScaler;

public class LinearScaling implements IClusterScaler {

	private final double[] mins;
	private final double[] diff;

	public LinearScaling(double[][] inputs) {

		// At least one row is needed, and its length sets the column count.
		int size = inputs[0].length;
		mins = new double[size];
		diff = new double[size];
		for (int i = 0; i < size; ++i) {
			mins[i] = Double.MAX_VALUE;
			diff[i] = -Double.MAX_VALUE;
		}
		for (double[] row : inputs) {
			for (int i = 0; i < size; ++i) {
				if (row[i] < mins[i]) {
					mins[i] = row[i];
				}
				if (row[i] > diff[i]) {
					diff[i] = row[i];
				}
			}
		}
		for (int i = 0; i < size; ++i) {
			// Until here diff holds each column's maximum. A constant column gets range 1, so its
			// values scale to 0; for example, values 2, 6, 4 give min 2 and range 4, and 4 scales
			// to 0.5.
			diff[i] = diff[i] - mins[i];
			if (diff[i] == 0) {
				diff[i] = 1;
			}
		}
	}

	@Override
	public boolean scale(double[] vals) {

		for (int i = 0; i < diff.length; ++i) {
			// map 0-1
			vals[i] = (vals[i] - mins[i]) / (diff[i]);
		}
		return true;
	}

	@Override
	public boolean scaleBack(double[] vals) {
		for (int i = 0; i < diff.length; ++i) {
			vals[i] = vals[i] * (diff[i]) + mins[i];
		}
		return true;
	}

}
