package eu.zenladex.utils.tabdata.derived.regression;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.serialize.ISerializable;

import org.eclipse.swt.widgets.Composite;

/**
 * Contract for a regression fit over rows of numeric inputs; implementations are built from a
 * properties object by a Factory.
 */
public interface IRegressionAlgorithm {
	
	/**
	 * Serializable, user-editable settings of one algorithm, including the statistics shown after
	 * a fit.
	 */
	public static interface IRegressionAlgorithmProperties extends ISerializable {
		
		public static interface IRegressionAlgorithmStatistics extends IModelObject {
			public String getStatisticsText();
		}
		
		/**
		 * Creates properties by algorithm name and tells whether that algorithm accepts a given
		 * number of input dimensions.
		 */
		public static interface Factory {
			
			public String getName();
			
			public IRegressionAlgorithmProperties newRegressionProperties();
			
			/**
			 * Lets callers hide algorithms that cannot handle the current input count before any
			 * properties exist.
			 */
			public boolean isValid(int dimensions);

		}

		/**
		 * Builds the GUI to modify this CMD's properties
		 * 
		 * @param wizard the CommonWizardPage that uses this CMD's properties
		 * @param parent the parent Composite
		 * @return a composite containing the GUI
		 */
		public Composite buildPropertiesArea(final CommonWizardPage<?> wizard, final Composite parent);

		/**
		 * Gets the name of this regression algorithm
		 * 
		 * @return the name of the algorithm
		 */
		public String getName();
		
		/**
		 * Validates the properties of this CMD
		 * 
		 * @param wizard the CommonWizardPage that uses this CMD's properties
		 * @return true if the user selected properties are valid, false otherwise
		 */
		public boolean validate(final CommonWizardPage<?> wizard);
		
		/**
		 * @return the statistics area of this command
		 */
		public IRegressionAlgorithmStatistics getStatistics();

	}
	
	/**
	 * Turns a properties object into the matching algorithm instance.
	 */
	public static interface Factory {
		
		public IRegressionAlgorithm newRegressionAlgorithm(IRegressionAlgorithmProperties properties);
		
	}
	
	/**
	 * Computes the regression algorithm
	 * 
	 * @param inputs the inputs' values 
	 * @return the computed regression
	 */
	public double[] compute(final double[][] inputs);

	/**
	 * Computes the regression algorithm
	 * 
	 * @param inputs the inputs' values 
	 * @param values the output's values
	 * @return the computed regression
	 * @throws Exception 
	 */
	public double[] compute(final double[][] inputs, final double[] values) throws Exception;

	/**
	 * Samples the regression function at fixed intervals
	 * 
	 * @param min the minimum value
	 * @param max the maximum value
	 * @return an array of sampled values
	 */
	public double[] sample(final double min, final double max);
	
}
