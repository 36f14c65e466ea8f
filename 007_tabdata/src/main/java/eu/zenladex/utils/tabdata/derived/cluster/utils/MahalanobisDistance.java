package eu.zenladex.utils.tabdata.derived.cluster.utils;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.stat.correlation.Covariance;

public class MahalanobisDistance implements DistanceMeasure
{
    final RealMatrix mu;
    final RealMatrix sigma;

    /**
     * Mean and covariance are fitted once from all rows. Every row needs at least as many entries
     * as the first.
     */
    public MahalanobisDistance( double[][] points )
    {

    	// Empty points throws ArrayIndexOutOfBoundsException here.
    	int nDims = points[0].length;
    	mu = MatrixUtils.createRealMatrix(1, nDims);
    	for (double[] row : points) {
    		for (int c = 0; c < nDims; c++) {
        		mu.setEntry(0, c, mu.getEntry(0, c) + row[c]);
    		}
    	}
        // Column sums become means; for example, column values 1, 2 and 6 sum to 9 and give 3.
        for (int c = 0; c < nDims; c++) {
    		mu.setEntry(0, c, mu.getEntry(0, c)/points.length);
		}

    	// Commons Math Covariance divides by n-1 by default and needs at least two rows.
    	Covariance cov = new Covariance(points);
    	sigma = cov.getCovarianceMatrix();
    }

    // Sum of the quadratic forms of both points around the mean, weighted by sigma.
    @Override
    public double compute(double[] a, double[] b)
    {
        RealMatrix x = MatrixUtils.createRowRealMatrix(a);
        RealMatrix xSubMu = x.subtract(this.mu);
        RealMatrix inverseSigma = this.sigma;
        RealMatrix mahalanobis = xSubMu.multiply(inverseSigma);
        mahalanobis = mahalanobis.multiply(xSubMu.transpose());

        x = MatrixUtils.createRowRealMatrix(b);
        xSubMu = x.subtract(this.mu);
    	mahalanobis = mahalanobis.add(xSubMu.multiply(inverseSigma).multiply(xSubMu.transpose()));

        // Both products are 1x1, so their sum holds a single entry.
        return mahalanobis.getEntry(0, 0);
    }
}
