package eu.zenladex.utils.tabdata.derived.cluster.utils;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.stat.correlation.Covariance;

public class MahalanobisDistance implements DistanceMeasure
{
    final RealMatrix inverseSigma;

    /**
     * The covariance is fitted once from all rows and inverted. Every row needs at least as many
     * entries as the first.
     */
    public MahalanobisDistance( double[][] points )
    {

    	// Commons Math Covariance divides by n-1 by default and needs at least two rows.
    	Covariance cov = new Covariance(points);
    	inverseSigma = MatrixUtils.inverse(cov.getCovarianceMatrix());
    }

    // Square root of (a-b) inverseSigma (a-b)', the quadratic form of the difference of the points.
    @Override
    public double compute(double[] a, double[] b)
    {
        RealMatrix d = MatrixUtils.createRowRealMatrix(a).subtract(MatrixUtils.createRowRealMatrix(b));
        RealMatrix mahalanobis = d.multiply(inverseSigma).multiply(d.transpose());

        // The product is 1x1, so it holds a single entry.
        return Math.sqrt(mahalanobis.getEntry(0, 0));
    }
}
