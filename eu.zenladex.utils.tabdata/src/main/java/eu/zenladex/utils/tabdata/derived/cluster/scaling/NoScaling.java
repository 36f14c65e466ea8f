/*
 * Leaves values unchanged in both directions and always reports success.
 */
package eu.zenladex.utils.tabdata.derived.cluster.scaling;

import eu.zenladex.utils.tabdata.derived.cluster.IClusterScaler;

public class NoScaling implements IClusterScaler {

	@Override
	public boolean scale(double[] vals) {
		return true;
	}

	@Override
	public boolean scaleBack(double[] vals) {
		return true;
	}

}
