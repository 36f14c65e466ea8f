package eu.zenladex.utils;

import com.google.common.primitives.Doubles;

/**
 * Provides basic statistical analysis of an array of values, non-finite values being skipped.
 */
public class ValueAnalysis {
	/**
	 * Fields are public and final and are set once in the constructor.
	 */
	public final int numValues;
	public final double sum;
	public final double min, max, width;
	public final double mean, variance, stDev; 
	public final double sumOfSquares;
	
	/**
	 * A null array throws. With no finite values n is 0, so the mean and variance come out NaN,
	 * min is +Infinity and max is -Infinity.
	 */
	public ValueAnalysis(double[] doubles) {
		double tot = 0;
		double tot2 = 0;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		int n = 0;
		
		for (double val: doubles) 
			if (Doubles.isFinite(val)) {
				n++;
				
				if (val < min)
					min = val;
				if (val > max)
					max = val;
				
				tot += val;
				tot2 += val*val;
			}

		numValues = n;
		sum = tot;
		this.min = min;
		this.max = max;
		width = max - min;
		mean = tot / n;
		// Worked as E[x^2] - E[x]^2, the population variance: {1, 3} gives 10/2 - 4 = 1.
		// Cancellation can make it slightly negative, which gives a NaN stDev.
		variance = tot2 / n - mean*mean;
		stDev = Math.sqrt(variance);
		sumOfSquares = tot2;
	}
	
	/**
	 * The number of finite values in the analysis
	 */
	public int getNumValues() {
		return numValues;
	}
	
	/**
	 * The min value of the analysis
	 */
	public double getMin() {
		return min;
	}
	
	
	/**
	 * The max value of the analysis
	 */
	public double getMax() {
		return max;
	}
	
	
	/**
	 * The mean of the analysis
	 */
	public double getMean() {
		return mean;
	}
	
	/**
	 * The sum of the squares of the finite values of the analysis
	 */
	public double getSumOfSquares() {
		return sumOfSquares;
	}
	
	/**
	 * The standard deviation of the analysis
	 */
	public double getStDev() {
		return stDev;
	} 
}
