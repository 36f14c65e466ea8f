/*
 * Clusters table rows with Apache Commons Math's K-Means++ using a seeded random generator. A
 * nested properties class holds the settings, builds the SWT spinners that edit them and
 * serializes them. innerCompute reads the cluster count, iteration limit and seed from those
 * properties and runs the clusterer. It numbers the resulting clusters from 1, writes that number
 * into each point and stores the clusters in the properties' statistics object. The statistics
 * then report each cluster's point count and centroid, with the centroid coordinates mapped back
 * through the statistics' scaler.
 */
package eu.zenladex.utils.tabdata.derived.cluster.algorithms;

import com.google.common.collect.ImmutableMap;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.cluster.ClusterAlgorithm;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterPoint;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.random.RandomGeneratorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class KMeansPPClusterAlgorithm extends ClusterAlgorithm {

	private final KMeansPPClusterAlgorithmProperties properties;

	/**
	 * Properties for K-Means++ Cluster Algorithm
	 */
	public static class KMeansPPClusterAlgorithmProperties extends ClusterAlgorithmProperties {

		static final String serializedClassName = "eu.zenladex.utils.cluters.properties.KMeansPPCluster";

		/**
		 * Defaults apply until the spinners or read change them; the spinners keep both values at
		 * 1 or more.
		 */
		int nClusters = 5;
		int maxIters = 10;
		/**
		 * With a fixed seed, repeated runs on the same points in the same order give the same
		 * clusters; in this code only read changes it.
		 */
		private int seed = 1000;

		@Override
		public String getName() {
			return "K-Means++ Clustering";
		}

		/**
		 * Get initial number of clusters
		 * @return nClusters
		 */
		public int getnClusters() {
			return nClusters;
		}

		/**
		 * Set initial number of clusters
		 * @param nClusters the nClusters to set
		 */
		public void setnClusters(int nClusters) {
			this.nClusters = nClusters;
		}

		/**
		 * Get max number of iterations
		 * @return maxIters
		 */
		public int getMaxIters() {
			return maxIters;
		}

		/**
		 * Set max number of iterations
		 * @param maxIters the maxIters to set
		 */
		public void setMaxIters(int maxIters) {
			this.maxIters = maxIters;
		}

		@Override
		public boolean validate(CommonWizardPage<?> page) {
			// No check is made here, so the page is always marked complete; the spinners' minimum
			// of 1 is the only bound on the values.
			page.setErrorMessage(null);
			page.setPageComplete(true);
			return true;
		}

		/**
		 * Get the seed of the random generator
		 * @return seed
		 */
		public int getSeed() {
			return seed;
		}

		@Override
		public Composite buildPropertiesArea(final CommonWizardPage<?> page, Composite parent) {

			// The listeners below need this reference because inside an anonymous class "this"
			// means the listener.
			final KMeansPPClusterAlgorithmProperties properties = this;
			Composite composite = super.buildPropertiesArea(page, parent);

			Label lblNumCluster = new Label(composite, SWT.NONE);
			lblNumCluster.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNumCluster.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblNumCluster.setText("Number of Clusters:"); //$NON-NLS-1$

			final Spinner clustersSpinner = new Spinner(composite, SWT.BORDER);
			clustersSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			clustersSpinner.setIncrement(1);
			// The minimum is set before the selection, so the default of 5 is applied within
			// range.
			clustersSpinner.setMinimum(1);
			clustersSpinner.setSelection(properties.nClusters);
			clustersSpinner.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = clustersSpinner.getSelection();
					// The chosen value goes straight into the field, then update is called so the
					// page reacts to the change.
					properties.nClusters = value;
					properties.update(page);
				}
			});

			Label lblIterations = new Label(composite, SWT.NONE);
			lblIterations.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblIterations.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblIterations.setText("Max Iterations:"); //$NON-NLS-1$

			final Spinner iterationsSpinner = new Spinner(composite, SWT.BORDER);
			iterationsSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			iterationsSpinner.setIncrement(1);
			iterationsSpinner.setMinimum(1);
			iterationsSpinner.setSelection(properties.maxIters);
			iterationsSpinner.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = iterationsSpinner.getSelection();
					properties.maxIters = value;
					properties.update(page);
				}
			});

			return composite;
		}

		public static class KMeansPPClusterAlgorithmStatistics extends ClusterAlgorithmStatistics {
			/**
			 * This map stays empty until innerCompute stores results; its keys are cluster numbers
			 * starting at 1.
			 */
			private Map<Integer, CentroidCluster<ClusterPoint>> clusters = ImmutableMap.of();

			public void setClusters(Map<Integer, CentroidCluster<ClusterPoint>> clusters) {
				this.clusters = clusters;
			}

			@Override
			public Map<String, String> getStatisticsValues(int clusterId, List<String> inputs) {
				CentroidCluster<ClusterPoint> cluster = clusters.get(clusterId);
				// An unknown cluster number, including any number asked for before compute, gives
				// an empty map.
				if (cluster == null) {
					return ImmutableMap.of();
				}
				ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
				builder.put("Points", String.valueOf(cluster.getPoints().size()));
				double[] point = cluster.getCenter().getPoint();
				// Coordinates are paired with column names by position, so a length mismatch
				// reports an error and returns only the point count.
				if (point.length != inputs.size()) {
					ErrorReport.report("Centroid coordinates do not match input columns");
					return builder.build();
				}
				for (int i = 0; i < point.length; i++) {
					// For a centroid [0.5, 12.0] with inputs [a, b], the map is Points, a=0.50000,
					// b=12.000; duplicate input names would make ImmutableMap.Builder.build throw.
					builder.put(inputs.get(i), String.format("%.5g", point[i]));
				}
				return builder.build();
			}

			@Override
			public String toString() {
				StringBuilder stats = new StringBuilder();
				// Clusters are listed in the map's insertion order, which is cluster number order.
				for (Map.Entry<Integer, CentroidCluster<ClusterPoint>> entry : clusters.entrySet()) {
					stats.append("\n\nCLUSTER ID: ") //$NON-NLS-1$
							.append(entry.getKey())
							.append("\n\tNumber of elements: ") //$NON-NLS-1$
							.append(entry.getValue().getPoints().size())
							.append("\n\tCentroid:"); //$NON-NLS-1$
					for (double d : entry.getValue().getCenter().getPoint()) {
						stats.append(String.format("\n\t\t\t%.5g", d));
					}
				}

				return super.toString() + stats.toString();
			}

		}

		/**
		 * Each properties instance has one statistics object, and every innerCompute run refills
		 * it.
		 */
		private final KMeansPPClusterAlgorithmStatistics statistics = new KMeansPPClusterAlgorithmStatistics();

		@Override
		public KMeansPPClusterAlgorithmStatistics getStatistics() {
			return statistics;
		}

		@Override
		public void write(ICmdPacker writer) throws SerializeException {
			super.write(writer);
			// These key names must match the ones used in read.
			writer.add("nClusters", nClusters);
			writer.add("maxIters", maxIters);
			writer.add("seed", seed);
		}

		@Override
		public void read(ICmdUnpacker reader) throws SerializeException {
			super.read(reader);
			// Each field is read separately; if getPrimitive yields null, unboxing throws
			// NullPointerException, which is traced and leaves that field at its current value.
			try {
				nClusters = reader.getPrimitive("nClusters", Integer.class); //$NON-NLS-1$
			} catch (NullPointerException e) {
				Debug.trace(e);
			}
			try {
				maxIters = reader.getPrimitive("maxIters", Integer.class); //$NON-NLS-1$
			} catch (NullPointerException e) {
				Debug.trace(e);
			}
			try {
				seed = reader.getPrimitive("seed", Integer.class); //$NON-NLS-1$
			} catch (NullPointerException e) {
				Debug.trace(e);
			}
		}

	}

	/**
	 * Constructor
	 * @param properties the algorithm properties
	 */
	public KMeansPPClusterAlgorithm(KMeansPPClusterAlgorithmProperties properties) {
		this.properties = properties;
	}

	@Override
	protected ClusterAlgorithmProperties getProperties() {
		return properties;
	}

	/**
	 * Returns true for at least one input column; zero or negative counts are rejected.
	 */
	public static boolean validateDimensions(int nInps) {
		if (nInps > 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean innerCompute(List<ClusterPoint> points, DistanceMeasure metric) {

		KMeansPPClusterAlgorithmProperties.KMeansPPClusterAlgorithmStatistics statistics = properties.getStatistics();

		// The seeded java.util.Random is wrapped as a Commons Math generator, so K-Means++ seeding
		// is repeatable.
		KMeansPlusPlusClusterer<ClusterPoint> clusterer = new KMeansPlusPlusClusterer<>(
				properties.nClusters,
				properties.maxIters,
				metric,
				RandomGeneratorFactory.createRandomGenerator(new Random(properties.getSeed()))
				);
		// Commons Math throws when there are fewer points than the cluster count, and the
		// exception propagates out of innerCompute.
		List<CentroidCluster<ClusterPoint>> clusters = clusterer.cluster(points);

		statistics.setNumClusters(clusters.size());
		ImmutableMap.Builder<Integer, CentroidCluster<ClusterPoint>> builder = new ImmutableMap.Builder<>();
		// Numbering starts at 1 because k is incremented before use, so the first cluster in the
		// list is 1 and the third is 3.
		int k = 0;
		for (CentroidCluster<ClusterPoint> group : clusters) {
			++k;
			for (ClusterPoint point : group.getPoints()) {
				point.setGroupId(k);
			}
			// The centroid coordinates are mapped back to input units through the statistics'
			// scaler before the cluster is stored.
			statistics.getScaling().scaleBack(group.getCenter().getPoint());
			builder.put(k, group);
		}
		statistics.setClusters(builder.build());

		// This always reports success; failures surface only as exceptions from the clusterer.
		return true;
	}

}
