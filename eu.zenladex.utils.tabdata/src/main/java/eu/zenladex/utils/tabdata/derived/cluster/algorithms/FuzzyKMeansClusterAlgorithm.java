/*
 * Configures, runs and reports fuzzy k-means clustering through the Apache Commons Math clusterer.
 * The nested properties class holds the cluster count, iteration limit, fuzziness and seed, edits
 * them through SWT widgets in a wizard page, checks them in validate and writes and reads them by
 * key. innerCompute builds the clusterer from those properties, labels every clustered point with
 * a 1-based group id and stores the clusters in the statistics object that the properties own. The
 * statistics object then serves per-cluster point counts and centroid coordinates for display.
 */
package eu.zenladex.utils.tabdata.derived.cluster.algorithms;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.cluster.ClusterAlgorithm;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterPoint;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.FuzzyKMeansClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.random.RandomGeneratorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class FuzzyKMeansClusterAlgorithm extends ClusterAlgorithm {

	private final FuzzyKMeansClusterAlgorithmProperties	properties;

	public static class FuzzyKMeansClusterAlgorithmProperties extends ClusterAlgorithmProperties {

		static final String	serializedClassName	= "eu.zenladex.utils.cluters.properties.FuzzyKMeansCluster";

		/**
		 * Defaults give 5 clusters, 10 iterations, fuzziness 1.5 and seed 1000; fuzziness is boxed
		 * so that unparsable text can be held as null.
		 */
		int											nClusters	= 5;
		int											maxIters	= 10;
		Double										fuzzyness	= 1.5;

		private int												seed		= 1000;

		@Override
		public String getName() {
			return "Fuzzy K-Means Clustering";
		}

		public int getnClusters() {
			return nClusters;
		}

		public void setnClusters(int nClusters) {
			this.nClusters = nClusters;
		}

		public int getMaxIters() {
			return maxIters;
		}

		public void setMaxIters(int maxIters) {
			this.maxIters = maxIters;
		}

		public Double getFuzzyness() {
			return fuzzyness;
		}

		public void setFuzzyness(Double fuzzyness) {
			this.fuzzyness = fuzzyness;
		}

		public int getSeed() {
			return seed;
		}

		public void setSeed(int seed) {
			this.seed = seed;
		}

		@Override
		public boolean validate(CommonWizardPage<?> page) {
			// The page is reset to valid first, so a value fixed since the last check clears the
			// old error.
			page.setErrorMessage(null);
			page.setPageComplete(true);
			if (fuzzyness == null) {
				page.setErrorMessage("Fuzzyness is not a valid number");
				page.setPageComplete(false);
				return false;
			} else if (fuzzyness <= 1) {
				page.setErrorMessage("Fuzzyness must be grater than 1");
				page.setPageComplete(false);
				return false;
			}
			return true;
		}

		@Override
		public Composite buildPropertiesArea(CommonWizardPage<?> page, Composite parent) {
			Composite composite = super.buildPropertiesArea(page, parent);

			// number of Clusters
			Label lblNumCluster = new Label(composite, SWT.NONE);
			lblNumCluster.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNumCluster.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblNumCluster.setText("Number of Clusters:");

			final Spinner clustersSpinner = new Spinner(composite, SWT.BORDER);
			clustersSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			clustersSpinner.setIncrement(1);
			// Both spinners have a minimum of 1, so zero clusters or zero iterations cannot be
			// entered here.
			clustersSpinner.setMinimum(1);
			clustersSpinner.setSelection(nClusters);
			clustersSpinner.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = clustersSpinner.getSelection();
					nClusters = value;
					update(page);
				}

			});

			// Max Iterations
			Label lblIterations = new Label(composite, SWT.NONE);
			lblIterations.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblIterations.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblIterations.setText("Max Iterations:");

			final Spinner iterationsSpinner = new Spinner(composite, SWT.BORDER);
			iterationsSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			iterationsSpinner.setIncrement(1);
			iterationsSpinner.setMinimum(1);
			iterationsSpinner.setSelection(maxIters);
			iterationsSpinner.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = iterationsSpinner.getSelection();
					maxIters = value;
					update(page);
				}
			});

			// Fuzzyness
			Label lblFuzzyness = new Label(composite, SWT.NONE);
			lblFuzzyness.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblFuzzyness.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblFuzzyness.setText("Fuzzyness:");
			final Text fuzzynessText = new Text(composite, SWT.BORDER);
			fuzzynessText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			fuzzynessText.setText(String.valueOf(fuzzyness));
			fuzzynessText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					try {
						// Text that fails to parse, including empty text, stores null, which
						// validate then reports as not a valid number.
						double value = Double.valueOf(fuzzynessText.getText());
						fuzzyness = value;
					} catch (NumberFormatException ex) {
						fuzzyness = null;
					}
					update(page);
				}
			});
			return composite;
		}

		@Override
		public void write(ICmdPacker writer) throws SerializeException {
			super.write(writer);

			// Keys are written in this order and read back by the same names in read.
			writer.add("nClusters", nClusters);
			writer.add("maxIters", maxIters);
			writer.add("fuzzyness", fuzzyness.doubleValue());
			writer.add("seed", this.seed);
		}

		@Override
		public void read(ICmdUnpacker reader) throws SerializeException {
			super.read(reader);
			// A null Integer from the reader throws NullPointerException when unboxed into an int
			// field; fields read before that keep their new values and later ones keep their old
			// ones. Fuzzyness is a Double, so a null there is stored without an exception.
			try {
				nClusters = reader.getPrimitive("nClusters", Integer.class);
				maxIters = reader.getPrimitive("maxIters", Integer.class);
				fuzzyness = reader.getPrimitive("fuzzyness", Double.class);
				seed = reader.getPrimitive("seed", Integer.class);
			} catch (NullPointerException e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}

		public static class FuzzyKMeansClusterAlgorithmStatistics extends ClusterAlgorithmStatistics {

			/**
			 * Keyed by the 1-based ids assigned in innerCompute; starts empty, so lookups before a
			 * run return nothing.
			 */
			private Map<Integer, CentroidCluster<ClusterPoint>>		clusters	= ImmutableMap.of();

			public void setClusters(Map<Integer, CentroidCluster<ClusterPoint>> clusters) {
				this.clusters = clusters;
			}

			@Override
			public Map<String, String> getStatisticsValues(int clusterId, List<String> inputs) {
				// An unknown id yields an empty map rather than an exception.
				CentroidCluster<ClusterPoint> cluster = clusters.get(clusterId);
				if (cluster == null) {
					return ImmutableMap.of();
				}
				Builder<String, String> builder = ImmutableMap.builder();
				builder.put("Points", String.valueOf(cluster.getPoints().size()));
				double[] point = cluster.getCenter().getPoint();
				// Coordinates are paired with input names by position, so a length mismatch keeps
				// only the point count.
				if (point.length != inputs.size()) {
					ErrorReport.report("Centroid coordinates do not match input columns");
					return builder.build();
				}

				// With %.5g a coordinate of 0.123456 shows as 0.12346 and 2.0 as 2.0000.
				// ImmutableMap.Builder throws on duplicate keys, so an input named Points or two
				// equal input names make build fail.
				for (int i = 0; i < point.length; i++)
					builder.put(inputs.get(i), String.format("%.5g", point[i]));

				return builder.build();
			}

			@Override
			public String toString() {
				StringBuilder stats = new StringBuilder();
				for (Entry<Integer, CentroidCluster<ClusterPoint>> entry : clusters.entrySet()) {
					stats.append("\n\nCLUSTER ID: " + entry.getKey()).append("\n\tNumber of elements: " + entry.getValue().getPoints().size()).append("\n\tCentroid:");

					for (double d : entry.getValue().getCenter().getPoint())
						stats.append(String.format("\n\t\t\t%.5g", d));
				}
				return super.toString() + stats.toString();
			}

		}

		/**
		 * One statistics object lives per properties instance, and each run overwrites its
		 * clusters and cluster count.
		 */
		private final FuzzyKMeansClusterAlgorithmStatistics	statistics	= new FuzzyKMeansClusterAlgorithmStatistics();

		@Override
		public FuzzyKMeansClusterAlgorithmStatistics getStatistics() {
			return statistics;
		}

	}

	public FuzzyKMeansClusterAlgorithm(FuzzyKMeansClusterAlgorithmProperties properties) {
		this.properties = properties;
	}

	@Override
	protected ClusterAlgorithmProperties getProperties() {
		return properties;
	}

	/**
	 * Only a positive number of input dimensions is accepted.
	 */
	public static boolean validateDimensions(int nInps) {
		if (nInps > 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean innerCompute(List<ClusterPoint> points, DistanceMeasure metric) throws Exception {

		FuzzyKMeansClusterAlgorithmProperties.FuzzyKMeansClusterAlgorithmStatistics statistics = properties.getStatistics();

		// Stops after maxIters iterations or once memberships change by less than 1E-3; seeding
		// the generator from the stored seed makes repeated runs on the same points start from the
		// same random state.
		FuzzyKMeansClusterer<ClusterPoint> clusterer = new FuzzyKMeansClusterer<ClusterPoint>(properties.nClusters, properties.fuzzyness, properties.maxIters, metric, 1E-3,
				RandomGeneratorFactory.createRandomGenerator(new Random(properties.getSeed())));

		// The clusterer throws when there are fewer points than requested clusters, and that
		// exception leaves this method.
		List<CentroidCluster<ClusterPoint>> clusters = clusterer.cluster(points);

		statistics.setNumClusters(clusters.size());

		Builder<Integer, CentroidCluster<ClusterPoint>> builder = ImmutableMap.builder();

		// Ids start at 1: the first cluster returned gets id 1, the second id 2, and so on.
		int k = 0;
		for (CentroidCluster<ClusterPoint> group : clusters) {
			k++;
			for (ClusterPoint point : group.getPoints()) {
				// Each point listed in the cluster receives that cluster's id.
				point.setGroupId(k);
			}
			// scaleBack gets the centroid's own coordinate array and its result is discarded, so
			// the centroids stored below hold whatever state scaleBack leaves in that array.
			statistics.getScaling().scaleBack(group.getCenter().getPoint());
			builder.put(k, group);

		}
		// The map is replaced only after every cluster is processed, so an exception above leaves
		// the clusters from the previous run.
		statistics.setClusters(builder.build());

		return true;
	}
}
