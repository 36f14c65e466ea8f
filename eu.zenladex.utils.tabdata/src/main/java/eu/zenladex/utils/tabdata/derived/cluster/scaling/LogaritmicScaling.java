package eu.zenladex.utils.tabdata.derived.cluster.scaling;

import eu.zenladex.utils.tabdata.derived.cluster.IClusterScaler;

/**
 * Natural logarithm of every value, for inputs spread over orders of magnitude; a row holding a
 * value that is not positive cannot be scaled and is left unchanged.
 */
public class LogaritmicScaling implements IClusterScaler {

	@Override
	public boolean scale(double[] vals) {
		for (double v : vals) {
			// Written as !(v > 0) so that NaN is rejected along with zero and negatives.
			if (!(v > 0)) {
				return false;
			}
		}
		// All values are checked before any is changed, so a rejected row is left untouched.
		for (int i = 0; i < vals.length; ++i) {
			vals[i] = Math.log(vals[i]);
		}
		return true;
	}

	@Override
	public boolean scaleBack(double[] vals) {
		for (int i = 0; i < vals.length; ++i) {
			vals[i] = Math.exp(vals[i]);
		}
		return true;
	}

}
