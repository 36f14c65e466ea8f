/*
 * Maps a scaling kind to an IClusterScaler. Linear and Variance scalers are built from the input
 * rows, while None and Logaritmic ignore them.
 */
package eu.zenladex.utils.tabdata.derived.cluster.utils;

import eu.zenladex.utils.tabdata.derived.cluster.IClusterScaler;
import eu.zenladex.utils.tabdata.derived.cluster.scaling.LinearScaling;
import eu.zenladex.utils.tabdata.derived.cluster.scaling.LogaritmicScaling;
import eu.zenladex.utils.tabdata.derived.cluster.scaling.NoScaling;
import eu.zenladex.utils.tabdata.derived.cluster.scaling.VarianceScaling;

public class ClusterScaling {

	public enum KIND {
		None,
		Linear,
		Variance,
		Logaritmic
	}

	/**
	 * The inputs may go unused, as for None and Logaritmic, but they are required for Linear and
	 * Variance.
	 */
	public static IClusterScaler createScaler(KIND kind, double[][] inputs) {
		switch (kind) {
		case None:
			return new NoScaling();
		case Linear:
			return new LinearScaling(inputs);
		case Variance:
			return new VarianceScaling(inputs);
		case Logaritmic:
			return new LogaritmicScaling();
		default:
			// No current constant reaches this; a null kind throws in the switch instead.
			return null;
		}

	}

}
