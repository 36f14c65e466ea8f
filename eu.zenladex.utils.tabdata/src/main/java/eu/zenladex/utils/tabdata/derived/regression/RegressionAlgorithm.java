package eu.zenladex.utils.tabdata.derived.regression;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.ExponentialRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.LinearRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.LogaritmicRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.MovAverageRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.PolynomialRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.QuadraticRegressionAlgorithm;

import org.eclipse.collections.impl.list.mutable.primitive.DoubleArrayList;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for the concrete algorithms: it filters out rows holding NaN or infinite numbers, fits only
 * the rest, and maps results back to the original row positions.
 */
public abstract class RegressionAlgorithm implements IRegressionAlgorithm {

	/**
	 * Gets the minimum number of samples required to work
	 * 
	 * @return the minimum number of samples required to work
	 */
	public abstract int getMinimumSamples(final int dimensions);

	/**
	 * These names are matched with equals in the factories below, so changing a string breaks
	 * lookup of that algorithm.
	 */
	public static final String LINEAR = "Linear Regression";

	public static final String QUADRATIC = "Second Order Regression";

	public static final String LOGARITMIC = "Logaritminc Regression";

	public static final String EXPONENTIAL = "Exponential Regression";

	public static final String POLYNOMIAL = "Polynomial Regression (one dimension)";
	
	public static final String MOVAVERAGE = "Moving Average Regression";

	public static abstract class RegressionAlgorithmProperties implements IRegressionAlgorithmProperties {
		
		/**
		 * Fit statistics; only the text fires a property change, so listeners see new numbers only
		 * when the text is set again.
		 */
		public static abstract class RegressionAlgorithmStatistics extends ModelObject implements IRegressionAlgorithmProperties.IRegressionAlgorithmStatistics {
			
			public static final String STATISTICS = "statisticsText";

			private int numPoints;

			private double rSquared;

			private double stdError;

			private double sumSquares;
			
			private String statisticsText = null;

			/**
			 * @return the numPoints
			 */
			public int getNumPoints() {
				return numPoints;
			}

			/**
			 * @param numPoints
			 *            the numPoints to set
			 */
			public void setNumPoints(final int numPoints) {
				this.numPoints = numPoints;
			}

			/**
			 * @return the rSquared
			 */
			public double getrSquared() {
				return rSquared;
			}

			/**
			 * @param rSquared
			 *            the rSquared to set
			 */
			public void setrSquared(final double rSquared) {
				this.rSquared = rSquared;
			}

			/**
			 * @return the stdError
			 */
			public double getStdError() {
				return stdError;
			}

			/**
			 * @param stdError
			 *            the stdError to set
			 */
			public void setStdError(final double stdError) {
				this.stdError = stdError;
			}

			/**
			 * @return the sumSquares
			 */
			public double getSumSquares() {
				return sumSquares;
			}

			/**
			 * @param sumSquares
			 *            the sumSquares to set
			 */
			public void setSumSquares(final double sumSquares) {
				this.sumSquares = sumSquares;
			}
			
			public void setStatisticsText(String statisticsText) {
				final String previousText = this.statisticsText;
				this.statisticsText = statisticsText;
				// Fired so a bound GUI area can refresh the shown text.
				firePropertyChange(STATISTICS, previousText, statisticsText);
			}
			
			public String getStatisticsText() {
				return statisticsText;
			}			
			
			@Override
			public String toString() {
				final StringBuilder builder = new StringBuilder();
				builder.append("\n\tNumber of samples: " + numPoints);
				builder.append("\n\tRSquared: " + String.format("%.5g", rSquared));
				builder.append("\n\tStd. Error: " + String.format("%.5g", stdError));
				builder.append("\n\tTot. Sum Squares: " + String.format("%.5g", sumSquares));				
				return builder.toString();
			}
		}

		/**
		 * Builds the GUI to modify this CMD's properties
		 * 
		 * @param wizard the CommonWizardPage that uses this CMD's properties
		 * @param parent the parent Composite
		 * @return a composite containing the GUI
		 */
		public abstract Composite buildPropertiesArea(final CommonWizardPage<?> wizard, final Composite parent);

		/**
		 * Gets the name of this regression algorithm
		 * 
		 * @return the name of the algorithm
		 */
		public abstract String getName();

		/**
		 * updates the property area
		 * 
		 * @param wizard  the CommonWizardPage that uses this CMD's properties
		 */
		public void update(final CommonWizardPage<?> wizard) {
			// A refresh is only forced when the properties validate; invalid input leaves the
			// wizard as it was.
			if (validate(wizard))
				wizard.forceUpdate();
		}

		/**
		 * Validates the properties of this CMD
		 * 
		 * @param wizard the CommonWizardPage that uses this CMD's properties
		 * @return true if the user selected properties are valid, false otherwise
		 */
		public abstract boolean validate(final CommonWizardPage<?> wizard);

		/**
		 * Writes everything necessary to the worker specified
		 * 
		 * @param writer the worker where the properties must be written
		 * @throws SerializeException 
		 */
		public abstract void write(final ICmdPacker writer) throws SerializeException;

		/**
		 * Reads from the specified reader
		 * 
		 * @param reader the worker containing the properties
		 * @throws SerializeException 
		 */
		public abstract void read(final ICmdUnpacker reader) throws SerializeException;

		/**
		 * @return the statistics area of this command
		 */
		@Override
		public abstract RegressionAlgorithmStatistics getStatistics();
		
		public static class Factory implements IRegressionAlgorithmProperties.Factory {
			
			private final String name;
			
			public Factory(final String name) {
				this.name = name;
			}
			
			@Override
			public String getName() {
				return name;
			}
			
			@Override
			public IRegressionAlgorithmProperties newRegressionProperties() {
				// Returns null after reporting an error when the name matches none of the known
				// constants.
				if (name.equals(RegressionAlgorithm.LINEAR))
					return new LinearRegressionAlgorithm.LinearRegressionAlgorithmProperties();
				else if (name.equals(RegressionAlgorithm.QUADRATIC))
					return new QuadraticRegressionAlgorithm.QuadraticRegressionAlgorithmProperties();
				else if (name.equals(RegressionAlgorithm.LOGARITMIC))
					return new LogaritmicRegressionAlgorithm.LogaritmicRegressionAlgorithmProperties();
				else if (name.equals(RegressionAlgorithm.EXPONENTIAL))
					return new ExponentialRegressionAlgorithm.ExponentialRegressionAlgorithmProperties();
				else if (name.equals(RegressionAlgorithm.POLYNOMIAL))
					return new PolynomialRegressionAlgorithm.PolynomialRegressionAlgorithmProperties();
				else if (name.equals(RegressionAlgorithm.MOVAVERAGE))
					return new MovAverageRegressionAlgorithm.MovAverageRegressionAlgorithmProperties();					
				else {
					ErrorReport.report("Unknown regression algorithm type");
					return null;
				}
			}
			
			/**
			 * An unknown name is reported and counts as invalid rather than throwing.
			 */
			public boolean isValid(int dimensions) {
				if (name.equals(RegressionAlgorithm.LINEAR))
					return LinearRegressionAlgorithm.validateDimensions(dimensions);
				else if (name.equals(RegressionAlgorithm.QUADRATIC))
					return QuadraticRegressionAlgorithm.validateDimensions(dimensions);
				else if (name.equals(RegressionAlgorithm.LOGARITMIC))
					return LogaritmicRegressionAlgorithm.validateDimensions(dimensions);
				else if (name.equals(RegressionAlgorithm.EXPONENTIAL))
					return ExponentialRegressionAlgorithm.validateDimensions(dimensions);
				else if (name.equals(RegressionAlgorithm.POLYNOMIAL))
					return PolynomialRegressionAlgorithm.validateDimensions(dimensions);
				else if (name.equals(RegressionAlgorithm.MOVAVERAGE))
					return MovAverageRegressionAlgorithm.validateDimensions(dimensions);					
				else {
					ErrorReport.report("Unknown regression algorithm type");
					return false;
				}
			}
		}

	}

	protected abstract RegressionAlgorithmProperties getProperties();
	
	@Override
	public double[] sample(final double min, final double max) {
		// Always 501 points over 500 equal steps; for min 0 and max 10 the step is 0.02.
		final double step = (max - min) / 500.0;
		final double[] samplingValues = new double[501];
		samplingValues[0] = min;
		for (int i = 1; i < 500; ++i)
			samplingValues[i] = samplingValues[i - 1] + step;
		// Set directly so rounding drift from repeated addition cannot leave the last sample short
		// of max.
		samplingValues[500] = max;
		return samplingValues;
	}

	@Override
	public double[] compute(final double[][] ins, final double[] vals) throws Exception {
		// The statistics object is fetched before the try so the catch can report on it.
		RegressionAlgorithmProperties.RegressionAlgorithmStatistics statistics = getProperties().getStatistics();
		try {
			statistics.setStatisticsText("Computing...");
			// Assumes at least one input row; an empty ins throws here, which the catch reports
			// and rethrows.
			final int numDimensions = ins[0].length;
	
			// compute how many valid samples are present
			int valids = countValidSamples(ins, vals);
	
			// if valid samples aren't enough, exit
			if (valids < getMinimumSamples(numDimensions)) {
				// Returning null rather than throwing; callers must treat null as "no result".
				statistics.setStatisticsText("Not enough sample points to evaluate regression");
				return null;
			}
	
			// if all samples are valid, skip cleaning
			if (valids == vals.length)
				return innerCompute(ins, vals);
	
			// otherwise remove non valid samples;
			final DoubleArrayList inps = new DoubleArrayList(ins.length * numDimensions);
			final DoubleArrayList values = new DoubleArrayList(vals.length);
			cleanSamples(ins, vals, inps, values);
	
			// Compute regression
			final double[][] tins = new double[valids][numDimensions];
			final double[] tvals = new double[valids];
			for (int i = 0; i < valids; ++i) {
				tvals[i] = values.get(i);
				for (int j = 0; j < numDimensions; ++j)
					tins[i][j] = inps.get(i * numDimensions + j);
			}
	
			final double[] touts = innerCompute(tins, tvals);
			// Resize outputs
			final double[] outs = new double[vals.length];
			// j advances only on valid rows, so it tracks the compacted fit results in step with
			// the original order; invalid rows get NaN.
			for (int i = 0, j = 0; i < vals.length; ++i)
				if (isValid(ins[i], vals[i]))
					outs[i] = touts[j++];
				else
					outs[i] = Double.NaN;
			return outs;
		} catch (Exception e) {
			// The error text is set before rethrowing so the GUI shows the failure while the
			// caller still gets the exception.
			statistics.setStatisticsText("Error in computing\n" + getProperties().getName());
			throw e;
		}
	}

	/**
	 * Receives only rows with finite inputs and values; the returned array must have one entry per
	 * row passed in.
	 */
	public abstract double[] innerCompute(double[][] ins, double[] vals);
	
	protected int countValidSamples(final double[][] ins, final double[] vals) {
		int counter = 0;
		final int numRows = vals.length;
		for (int r = 0; r < numRows; ++r) {
			if (isValid(ins[r], vals[r]))
				++counter;
		}
		return counter;
	}

	/**
	 * Appends valid rows flattened row by row into insSam; with 2 dimensions row r lands at
	 * indices 2r and 2r+1 of the valid rows. The returned count covers every row, valid or not.
	 */
	protected int cleanSamples(final double[][] ins, final double[] vals, final DoubleArrayList insSam, final DoubleArrayList valSam) {
		int counter = 0;
		final int numRows = vals.length;
		final int numDimensions = ins[0].length;

		for (int r = 0; r < numRows; ++r) {
			if (isValid(ins[r], vals[r])) {
				valSam.add(vals[r]);
				for (int dim = 0; dim < numDimensions; ++dim)
					insSam.add(ins[r][dim]);
			}
			++counter;
		}
		return counter;
	}
	
	/**
	 * Returns true if all the dimensions of the input data and the output value are valid
	 * 
	 * @param in an array of double representing the values of the input
	 * @param val the output value
	 * @return true if all the dimensions of the input data and the output value are valid, false otherwise
	 */
	protected boolean isValid(final double[] in, final double val) {
		if (Double.isInfinite(val) || Double.isNaN(val))
			return false;
		int numDimensions = in.length;
		for (int j = 0; j < numDimensions; ++j) {
			if (Double.isInfinite(in[j]) || Double.isNaN(in[j]))
				return false;
		}
		return true;
	}
	
	/**
	 * Chooses the algorithm by the runtime type of the properties; unknown types are reported and
	 * give null.
	 */
	public static class Factory implements IRegressionAlgorithm.Factory {

		@Override
		public IRegressionAlgorithm newRegressionAlgorithm(final IRegressionAlgorithmProperties properties) {
			if (properties instanceof LinearRegressionAlgorithm.LinearRegressionAlgorithmProperties)
				return new LinearRegressionAlgorithm((LinearRegressionAlgorithm.LinearRegressionAlgorithmProperties) properties);
			else if (properties instanceof QuadraticRegressionAlgorithm.QuadraticRegressionAlgorithmProperties)
				return new QuadraticRegressionAlgorithm((QuadraticRegressionAlgorithm.QuadraticRegressionAlgorithmProperties) properties);
			else if (properties instanceof LogaritmicRegressionAlgorithm.LogaritmicRegressionAlgorithmProperties)
				return new LogaritmicRegressionAlgorithm((LogaritmicRegressionAlgorithm.LogaritmicRegressionAlgorithmProperties) properties);
			else if (properties instanceof ExponentialRegressionAlgorithm.ExponentialRegressionAlgorithmProperties)
				return new ExponentialRegressionAlgorithm((ExponentialRegressionAlgorithm.ExponentialRegressionAlgorithmProperties) properties);
			else if (properties instanceof PolynomialRegressionAlgorithm.PolynomialRegressionAlgorithmProperties)
				return new PolynomialRegressionAlgorithm((PolynomialRegressionAlgorithm.PolynomialRegressionAlgorithmProperties) properties);
			else if (properties instanceof MovAverageRegressionAlgorithm.MovAverageRegressionAlgorithmProperties)
				return new MovAverageRegressionAlgorithm((MovAverageRegressionAlgorithm.MovAverageRegressionAlgorithmProperties) properties);
			else {
				ErrorReport.report("Unknown regression algorithm type");
				return null;
			}

		}

	}
	
}
