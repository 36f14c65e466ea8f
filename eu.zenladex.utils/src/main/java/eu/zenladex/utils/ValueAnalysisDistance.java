package eu.zenladex.utils;

import com.google.common.primitives.Doubles;

/**
 * Extends {@link ValueAnalysis} with the computation of min distance and normalized distance. 
 */
public class ValueAnalysisDistance extends ValueAnalysis {
	public final double minDistance;
	public final double normDistance;
	
	public ValueAnalysisDistance(double[] doubles) {
		super(doubles);
	
		double minDist = Double.POSITIVE_INFINITY;
		double normD = 0;
		// Normalizing by the range keeps normDistance independent of scale. A range near 0 falls
		// back to 1 so the division cannot blow up.
		double norm = max - min;
		// If min and max are almost equal...
		if (norm < 1e-12)
			// ...the normalization factor is 1
			norm = 1; 

		// Each unordered pair of finite values is visited once (j < i). With fewer than two finite
		// values, minDistance stays +Infinity and normDistance is 0.
		for (int i = 0; i < doubles.length; i++) {
			double val1 = doubles[i];
			if (Doubles.isFinite(val1))
				for (int j = 0; j < i; j++) {
					double val2 = doubles[j];
					if (Doubles.isFinite(val2)) {
						double dist = Math.abs(val1 - val2);
						if (dist < minDist)
							minDist = dist;
						normD += Math.pow((val1 - val2) / norm, 2);
					}
				}
		}
		
		minDistance = minDist;
		normDistance = Math.sqrt(normD);
	}
	
	
	/**
	 * The minimal distance between all pairs of points in the analysis 
	 */
	public double getMinDistance() {
		return minDistance;
	}
	
	/**
	 * The normalized distance of all pairs of points in the analysis
	 */
	public double getNormDistance() {
		return normDistance;
	}
}
