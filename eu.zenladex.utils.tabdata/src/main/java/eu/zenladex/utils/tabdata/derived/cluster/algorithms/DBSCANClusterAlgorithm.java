/*
 * Clusters points with the DBSCAN clusterer from Apache Commons Math and numbers the clusters it
 * returns from 1 upward. The nested properties class holds epsilon and the minimum point count. It
 * edits them through an SWT text field and spinner that write straight back to its fields on each
 * change, checks that epsilon parsed, and serializes both after the base-class fields. Its
 * statistics object keeps the last run's clusters by id, for per-cluster point counts and a text
 * summary.
 */
package eu.zenladex.utils.tabdata.derived.cluster.algorithms;

import com.google.common.collect.ImmutableMap;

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

import org.apache.commons.math3.ml.clustering.Cluster;
import org.apache.commons.math3.ml.clustering.DBSCANClusterer;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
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

public class DBSCANClusterAlgorithm extends ClusterAlgorithm {

	public static class DBSCANClusterAlgorithmProperties extends ClusterAlgorithmProperties {
		static final String serializedClassName = "eu.zenladex.utils.cluters.properties.DBSCANCluster";

		/**
		 * Boxed so that null can mark text that did not parse as a number; defaults are epsilon
		 * 0.001 and 10 minimum points.
		 */
		Double epsilon = 0.001;
		int minPnts = 10;

		@Override
		public String getName() {
			return "DBSCAN Clustering";
		}

		public Double getEpsilon() {
			return epsilon;
		}

		public void setEpsilon(Double epsilon) {
			this.epsilon = epsilon;
		}

		public int getMinPnts() {
			return minPnts;
		}

		public void setMinPnts(int minPnts) {
			this.minPnts = minPnts;
		}

		@Override
		public boolean validate(CommonWizardPage<?> page) {
			page.setErrorMessage(null);
			page.setPageComplete(true);
			if (epsilon == null) {
				page.setErrorMessage("Epsilon is not a valid number");
				page.setPageComplete(false);
				return false;
			}
			return true;
		}

		@Override
		public Composite buildPropertiesArea(CommonWizardPage<?> page,
				Composite parent) {
			Composite composite = super.buildPropertiesArea(page, parent);
			Label lblEpsilon = new Label(composite, SWT.NONE);
			lblEpsilon.setLayoutData(
					new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblEpsilon.setBackground(SwtUtils.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));
			lblEpsilon.setText("Epsilon:");
			Text epsilonText = new Text(composite, SWT.BORDER);
			epsilonText.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			epsilonText.setText(String.valueOf(this.epsilon));
			epsilonText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					// Reparsed on every keystroke: "0.05" sets epsilon to 0.05, while text that is
					// not a number sets it to null, which validate then reports.
					try {
						double value = Double.valueOf(epsilonText.getText());
						epsilon = value;
					} catch (NumberFormatException ex) {
						epsilon = null;
					}
					update(page);
				}
			});

			Label lblMinPoints = new Label(composite, SWT.NONE);
			lblMinPoints.setLayoutData(
					new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblMinPoints.setBackground(SwtUtils.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));
			lblMinPoints.setText("Min Points:");
			Spinner minPointsSpinner = new Spinner(composite, SWT.BORDER);
			minPointsSpinner.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			minPointsSpinner.setIncrement(1);
			// A minimum of 1 keeps the DBSCAN minimum point count positive when it is edited here.
			minPointsSpinner.setMinimum(1);
			minPointsSpinner.setSelection(minPnts);
			minPointsSpinner.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					int value = minPointsSpinner.getSelection();
					minPnts = value;
					update(page);
				}
			});
			return composite;
		}

		@Override
		public void write(ICmdPacker writer) throws SerializeException {
			super.write(writer);
			writer.add("epsilon", epsilon.doubleValue());
			writer.add("minPnts", minPnts);
		}

		@Override
		public void read(ICmdUnpacker reader) throws SerializeException {
			// A NullPointerException while reading is only reported, so a value missing from the
			// stream leaves that field and the ones after it unchanged.
			super.read(reader);
			try {
				epsilon = reader.getPrimitive("epsilon", Double.class);
				minPnts = reader.getPrimitive("minPnts",
						Integer.class);
			} catch (NullPointerException e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}

		static public class DBSCANClusterAlgorithmStatistics extends ClusterAlgorithmStatistics {

			/**
			 * Empty until the first innerCompute, then keyed by the 1-based ids assigned there.
			 */
			private Map<Integer, Cluster<ClusterPoint>> clusters = ImmutableMap.of();

			public void setClusters(Map<Integer, Cluster<ClusterPoint>> clusters) {
				this.clusters = clusters;
			}

			@Override
			public Map<String, String> getStatisticsValues(int clusterId, List<String> inputs) {
				Cluster<ClusterPoint> cluster = clusters.get(clusterId);
				if (cluster == null) {
					return ImmutableMap.of();
				}
				return ImmutableMap.of("Points", String.valueOf(cluster.getPoints().size()));
			}

			@Override
			public String toString() {
				StringBuilder stats = new StringBuilder();
				for (Entry<Integer, Cluster<ClusterPoint>> entry : clusters.entrySet()) {
					stats.append("\n\nCLUSTER ID: " + entry.getKey());
					stats.append("\n\tNumber of elements: " + entry.getValue().getPoints().size());
				}
				return super.toString() + stats.toString();
			}
		}

		/**
		 * One statistics object per properties instance, shared by every run using these
		 * properties; each innerCompute replaces its clusters.
		 */
		private final DBSCANClusterAlgorithmStatistics statistics = new DBSCANClusterAlgorithmStatistics();

		@Override
		public DBSCANClusterAlgorithmStatistics getStatistics() {
			return statistics;
		}
	}

	private final DBSCANClusterAlgorithmProperties properties;

	public DBSCANClusterAlgorithm(DBSCANClusterAlgorithmProperties properties) {
		this.properties = properties;
	}

	@Override
	protected ClusterAlgorithmProperties getProperties() {
		return properties;
	}

	/**
	 * Accepts any positive number of input dimensions; 0 or fewer is rejected.
	 */
	public static boolean validateDimensions(int nInps) {
		if (nInps > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean innerCompute(List<ClusterPoint> points, DistanceMeasure metric) throws Exception {
		DBSCANClusterAlgorithmProperties.DBSCANClusterAlgorithmStatistics statistics = properties.getStatistics();
		final DBSCANClusterer<ClusterPoint> clusterer = new DBSCANClusterer<>(properties.epsilon, properties.minPnts, metric);
		List<Cluster<ClusterPoint>> clusters = clusterer.cluster(points);
		statistics.setNumClusters(clusters.size());
		ImmutableMap.Builder<Integer, Cluster<ClusterPoint>> builder = ImmutableMap.builder();
		// cluster ids start at 1
		int k = 0;
		for (final Cluster<ClusterPoint> group : clusters) {
			// Incremented before use, so the first cluster gets id 1.
			k++;
			for (final ClusterPoint point : group.getPoints()) {
				point.setGroupId(k);
			}
			builder.put(k, group);
		}
		statistics.setClusters(builder.build());
		return true;
	}

}
