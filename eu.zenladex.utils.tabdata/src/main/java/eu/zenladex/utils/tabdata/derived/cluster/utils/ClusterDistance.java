/*
 * Maps a distance kind to a Commons Math distance measure for clustering. Only the Mahalanobis
 * case reads the point rows; every other kind ignores them.
 */
package eu.zenladex.utils.tabdata.derived.cluster.utils;

import org.apache.commons.math3.ml.distance.CanberraDistance;
import org.apache.commons.math3.ml.distance.ChebyshevDistance;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EarthMoversDistance;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.ml.distance.ManhattanDistance;

public class ClusterDistance {

	public enum KIND {
		Euclidean,
		Manhattan,
		Chebyshev,
		Canberra,
		Wasserstein,
		Mahalanobis
	}

	public static DistanceMeasure createDistance(KIND kind, double[][] points) {
		switch (kind) {
		case Euclidean:
			return new EuclideanDistance();
		case Manhattan:
			return new ManhattanDistance();
		case Chebyshev:
			return new ChebyshevDistance();
		case Canberra:
			return new CanberraDistance();
		case Wasserstein:
			return new EarthMoversDistance();
		case Mahalanobis:
			// The rows are needed here because this measure fits and inverts their covariance
			// once, when it is built.
			return new MahalanobisDistance(points);
		default:
			// No current constant reaches this; a null kind throws in the switch before getting
			// here.
			return null;
		}
	}

}
