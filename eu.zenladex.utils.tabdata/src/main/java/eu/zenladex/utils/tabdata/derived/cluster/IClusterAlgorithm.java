/*
 * Links the worker to clustering algorithms. A factory turns a properties object into an
 * algorithm, and compute maps a samples-by-dimensions matrix to one integer label per sample. The
 * properties objects can be serialized, check and build their own SWT editing area on a wizard
 * page, and expose statistics for a run.
 */
package eu.zenladex.utils.tabdata.derived.cluster;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.serialize.ISerializable;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public interface IClusterAlgorithm {

	public static interface Factory {
		IClusterAlgorithm newClusterAlgorithm(IClusterAlgorithmProperties properties);
	}

	public static interface IClusterAlgorithmProperties extends ISerializable {
		public interface Factory {
			public IClusterAlgorithmProperties newClusterProperties();

			public String getName();

			public boolean isValid(int dimensions);
		}

		public String getName();

		public boolean validate(CommonWizardPage<?> page);

		public Composite buildPropertiesArea(CommonWizardPage<?> page, Composite parent);

		public IClusterAlgorithmStatistics getStatistics();

		public static interface IClusterAlgorithmStatistics extends IModelObject {
			String getStatisticsText();

			Map<String, String> getStatisticsValues(int id, List<String> columns);
		}

	}

	/**
	 * ClusterWorker reads the result as one label per row of inps, with -1 meaning the row belongs
	 * to no cluster.
	 */
	int[] compute(double[][] inps) throws Exception;
}
