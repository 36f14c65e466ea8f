/*
 * Runs a clustering pass over a matrix of numeric rows and holds the per-algorithm settings, the
 * wizard controls that edit them and the statistics text shown to the user. compute drops rows
 * containing NaN or infinite values, builds a scaler and a distance measure from the chosen kinds,
 * passes the accepted rows as ClusterPoints to the subclass's innerCompute, and maps each point's
 * group id back to its original row. The two factories pick a settings class from an algorithm
 * name and an algorithm class from a settings object; both report and return null for anything
 * else. Statistics text is updated during compute, so listeners see progress, then a summary or an
 * error.
 */
package eu.zenladex.utils.tabdata.derived.cluster;

import com.google.common.collect.Lists;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.DBSCANClusterAlgorithm;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.FuzzyKMeansClusterAlgorithm;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.KMeansPPClusterAlgorithm;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterDistance;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterPoint;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterScaling;

import java.util.List;

import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.eclipse.collections.impl.list.mutable.primitive.DoubleArrayList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class ClusterAlgorithm implements IClusterAlgorithm {

	/** K-means++ algorithm */
	public static final String KMEANSPP = "K-Means++ Clustering";

	/** Fuzzy K-means algorithm */
	public static final String FZKMEANS = "Fuzzy K-Means Clustering";

	/** DBSCAN algorithm */
	public static final String DBSCAN = "DBSCAN Clustering";

	/**
	 * Settings shared by every algorithm: a distance kind and a scaling kind, edited through
	 * buildPropertiesArea and stored by write and read; subclasses add their own validation, name
	 * and statistics.
	 */
	public static abstract class ClusterAlgorithmProperties implements IClusterAlgorithmProperties {

		/**
		 * Defaults used until the user picks another kind or read loads a stored one.
		 */
		ClusterDistance.KIND distance = ClusterDistance.KIND.Euclidean;
		ClusterScaling.KIND scaling = ClusterScaling.KIND.None;

		/**
		 * Return cluster distance
		 * 
		 * @return
		 */
		public ClusterDistance.KIND getDistance() {
			return distance;
		}

		/**
		 * Return cluster scaling
		 * 
		 * @return
		 */
		public ClusterScaling.KIND getScaling() {
			return scaling;
		}

		/**
		 * Set cluster distance
		 * 
		 * @param distance
		 */
		public void setDistance(ClusterDistance.KIND distance) {
			this.distance = distance;
		}

		/**
		 * Set cluster scaling
		 * 
		 * @param scaling
		 */
		public void setScaling(ClusterScaling.KIND scaling) {
			this.scaling = scaling;
		}

		@Override
		public abstract String getName();

		/* (non-Javadoc)
		 * Draw properties area
		 */
		@Override
		public Composite buildPropertiesArea(final CommonWizardPage<?> page, final Composite parent) {
			// Two-column grid where each row holds a right-aligned label and a read-only combo
			// listing every constant of the matching enum, preselected with the current field
			// value.
			Composite composite = new Composite(parent, SWT.BORDER);
			composite.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			final GridLayout layout = new GridLayout(2, false);
			layout.verticalSpacing = 10;
			composite.setLayout(layout);
			// Create combo to set distance
			final Label lblDistance = new Label(composite, SWT.NULL);
			lblDistance.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblDistance.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblDistance.setText("Distance:");
			final ComboViewer distanceCombo = new ComboViewer(composite, SWT.READ_ONLY);
			distanceCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			distanceCombo.getCombo().setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			distanceCombo.setContentProvider(ArrayContentProvider.getInstance());
			distanceCombo.setLabelProvider(new LabelProvider() {

				@Override
				public String getText(Object element) {
					return element.toString();
				}
			});
			distanceCombo.setInput(ClusterDistance.KIND.values());
			distanceCombo.setSelection(new StructuredSelection(distance));
			// Writes the chosen kind straight into the field, then asks the page to refresh
			// through update; an empty selection leaves the field as it was.
			distanceCombo.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(final SelectionChangedEvent event) {
					IStructuredSelection selection = (IStructuredSelection) distanceCombo.getSelection();
					if (selection.isEmpty())
						return;
					distance = (ClusterDistance.KIND) selection.getFirstElement();
					update(page);
				}
			});
			// Create combo to set scale
			final Label lblScaling = new Label(composite, SWT.NULL);
			lblScaling.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblScaling.setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			lblScaling.setText("Scaling:");
			final ComboViewer scalingCombo = new ComboViewer(composite, SWT.READ_ONLY);
			scalingCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			scalingCombo.getCombo().setBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			scalingCombo.setContentProvider(ArrayContentProvider.getInstance());
			scalingCombo.setLabelProvider(new LabelProvider() {

				@Override
				public String getText(Object element) {
					return element.toString();
				}
			});
			scalingCombo.setInput(ClusterScaling.KIND.values());
			scalingCombo.setSelection(new StructuredSelection(scaling));
			// Same pattern as the distance combo, writing into scaling instead.
			scalingCombo.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(final SelectionChangedEvent event) {
					IStructuredSelection selection = (IStructuredSelection) scalingCombo.getSelection();
					if (selection.isEmpty())
						return;
					scaling = (ClusterScaling.KIND) selection.getFirstElement();
					update(page);
				}
			});

			return composite;
		}

		/**
		 * Refreshes the page only when validate accepts the current settings, so an invalid choice
		 * is kept in the field but does not trigger forceUpdate.
		 */
		public void update(CommonWizardPage<?> page) {
			if (validate(page)) {
				page.forceUpdate();
			}
		}

		@Override
		public abstract boolean validate(CommonWizardPage<?> page);

		@Override
		public void write(ICmdPacker writer) throws SerializeException {
			// Enum constants are stored by name, which read turns back with valueOf; renaming a
			// constant makes previously stored settings unreadable.
			writer.add("distance", distance.name());
			writer.add("scaling", scaling.name());
		}

		/**
		 * Any failure, such as a missing key or a name that matches no constant, is reported
		 * rather than thrown; if distance parses and scaling fails, the new distance is kept and
		 * scaling keeps its previous value.
		 */
		public void read(ICmdUnpacker reader) throws SerializeException {
			try {
				distance = ClusterDistance.KIND.valueOf(reader.getPrimitive("distance", String.class));
				scaling = ClusterScaling.KIND.valueOf(reader.getPrimitive("scaling", String.class));
			} catch (Exception e) {
				ErrorReport.report("Error in reading algorithm properties", e);
			}
		}

		@Override
		public abstract ClusterAlgorithmStatistics getStatistics();

		/**
		 * Counters and status text for one run; compute fills the point counts and scaler
		 * directly, and setStatisticsText notifies listeners under STATISTICS.
		 */
		public static abstract class ClusterAlgorithmStatistics extends ModelObject implements IClusterAlgorithmProperties.IClusterAlgorithmStatistics {

			public static final String STATISTICS = "statisticsText";

			private int numTotPoints;
			private int numValidPoints;
			/**
			 * Has no setter; compute sets it from the number of points given a positive group id.
			 */
			private int numClusteredPoints;
			private int numClusters;

			private IClusterScaler scaler;

			/**
			 * Stays null until compute sets it to progress, summary or error text.
			 */
			private String statisticsText = null;

			/**
			 * @return the numTotPoints
			 */
			public int getNumTotPoints() {
				return numTotPoints;
			}

			public void setNumTotPoints(int numTotPoints) {
				this.numTotPoints = numTotPoints;
			}

			/**
			 * @return the numValidPoints
			 */
			public int getNumValidPoints() {
				return numValidPoints;
			}

			public void setNumValidPoints(int numValidPoints) {
				this.numValidPoints = numValidPoints;
			}

			/**
			 * @return the numClusters
			 */
			public int getNumClusters() {
				return numClusters;
			}

			public void setNumClusters(int numClusters) {
				this.numClusters = numClusters;
			}

			/**
			 * @return the scaling
			 */
			public IClusterScaler getScaling() {
				return scaler;
			}

			public void setStatisticsText(String statisticsText) {
				String old = this.statisticsText;
				this.statisticsText = statisticsText;
				// Fires with the old and new text so a bound view can follow each state compute
				// passes through.
				firePropertyChange(STATISTICS, old, statisticsText);
			}

			@Override
			public String getStatisticsText() {
				return statisticsText;
			}

			/**
			 * Each counter goes on its own line preceded by a newline, so the text starts with an
			 * empty line.
			 */
			@Override
			public String toString() {
				StringBuilder stats = new StringBuilder();
				stats.append("\nNumber of total points: " + numTotPoints);
				stats.append("\nNumber of valid points: " + numValidPoints);
				stats.append("\nNumber of clustered points: " + numClusteredPoints);
				stats.append("\nNumber of clusters: " + numClusters);
				return stats.toString();
			}
		}

		/**
		 * Maps an algorithm name to its settings class and dimension check; the name must equal
		 * one of the three constants exactly.
		 */
		public static class Factory implements IClusterAlgorithmProperties.Factory {

			private final String name;

			public Factory(String name) {
				this.name = name;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public IClusterAlgorithmProperties newClusterProperties() {
				if (name.equals(KMEANSPP)) {
					return new KMeansPPClusterAlgorithm.KMeansPPClusterAlgorithmProperties();
				} else if (name.equals(FZKMEANS)) {
					return new FuzzyKMeansClusterAlgorithm.FuzzyKMeansClusterAlgorithmProperties();
				} else if (name.equals(DBSCAN)) {
					return new DBSCANClusterAlgorithm.DBSCANClusterAlgorithmProperties();
				} else {
					// Unknown names are reported and yield null here and false from isValid, so
					// callers must handle both.
					ErrorReport.report("Unknown clustering algorithm type");
					return null;
				}
			}

			/**
			 * Delegates to the static validateDimensions of the named algorithm with the number of
			 * input columns.
			 */
			@Override
			public boolean isValid(int numInputs) {
				if (name.equals(KMEANSPP)) {
					return KMeansPPClusterAlgorithm.validateDimensions(numInputs);
				} else if (name.equals(FZKMEANS)) {
					return FuzzyKMeansClusterAlgorithm.validateDimensions(numInputs);
				} else if (name.equals(DBSCAN)) {
					return DBSCANClusterAlgorithm.validateDimensions(numInputs);
				} else {
					ErrorReport.report("Unknown clustering algorithm type");
					return false;
				}
			}

		}

	}

	/**
	 * Settings of this instance; compute reads scaling, distance, name and statistics from it on
	 * every call.
	 */
	protected abstract ClusterAlgorithmProperties getProperties();

	/**
	 * Returns an array as long as inputs, holding the group id of each clustered row and -1 for
	 * every other row; the boolean returned by innerCompute is not checked.
	 */
	@Override
	public int[] compute(final double[][] inputs) throws Exception {

		// Fetched before the try block so the catch can write the error text into the same
		// statistics object.
		ClusterAlgorithmProperties.ClusterAlgorithmStatistics statistics = getProperties().getStatistics();

		try {

			statistics.setStatisticsText("Computing...");

			final int nRows = inputs.length;
			// An empty matrix is rejected here, before inputs[0] is read.
			if (nRows == 0)
				throw new Exception("No input points");
			// Every row is read with the width of the first row, both here and in cleanSamples.
			final int nDims = inputs[0].length;
			statistics.numTotPoints = nRows;

			// clean samples
			DoubleArrayList inps = new DoubleArrayList(nRows * nDims);
			// Copies the valid rows back to back into one flat list; with nDims 3, valid row k
			// occupies positions 3k to 3k+2.
			final int nValid = cleanSamples(inputs, inps);
			if (nValid == 0)
				throw new Exception("No valid input points");
			// rebuild matrix from the valid rows, keeping the input row of each
			final double[][] tInps = new double[nValid][nDims];
			// rowOf[k] is the input index of the k-th valid row; it repeats the isValid test of
			// cleanSamples so both walks pick the same rows in the same order. Example: with rows
			// 0 to 2 and a NaN in row 1, nValid is 2 and rowOf is {0, 2}.
			final int[] rowOf = new int[nValid];
			for (int r = 0, k = 0; r < nRows; r++)
				if (isValid(inputs[r]))
					rowOf[k++] = r;
			for (int r = 0; r < nValid; r++)
				for (int c = 0; c < nDims; c++)
					tInps[r][c] = inps.get(r * nDims + c);
			// The scaler is built from all valid rows and then applied to each one; a row it
			// rejects gets no ClusterPoint and so stays -1 in the output.
			final IClusterScaler scaler = ClusterScaling.createScaler(getProperties().scaling, tInps);
			// build data points (only points the scaler accepts)
			final List<ClusterPoint> points = Lists.newLinkedList();
			for (int k = 0; k < nValid; k++) {
				if (scaler.scale(tInps[k]))
					points.add(new ClusterPoint(rowOf[k], tInps[k]));
			}

			statistics.scaler = scaler;
			// Counts only rows that passed both the finite-value check and the scaler, which may
			// be fewer than nValid.
			statistics.numValidPoints = points.size();

			// clustering
			innerCompute(points, ClusterDistance.createDistance(getProperties().distance, tInps));

			// compute results
			final int[] outputs = new int[nRows];
			// Rows that were dropped, rejected by the scaler or left unclustered keep -1.
			for (int i = 0; i < nRows; i++)
				outputs[i] = -1;
			int clustered = 0;
			for (ClusterPoint pnt : points) {
				// Only positive group ids count as clustered; a point whose id is zero or negative
				// leaves its row at -1. In the earlier example, row 1 with the NaN is always -1.
				if (pnt.getGroupId() > 0) {
					clustered++;
					outputs[pnt.getIndex()] = pnt.getGroupId();
				}
			}

			statistics.numClusteredPoints = clustered;
			statistics.setStatisticsText(statistics.toString());

			return outputs;

		} catch (Exception e) {
			// Replaces the progress text with a generic hint on any failure, including the
			// empty-input checks above, then rethrows the same exception to the caller.
			statistics.setStatisticsText("Error while computing Clustering\n" + getProperties().getName() + "\n\n"
					+ "Check algorithm settings and that number of valid points is not less than number of clusters");
			throw e;
		}

	}

	/**
	 * Inner compute method to be implemented by derived classes
	 * 
	 * @param points
	 * @param distance
	 */
	public abstract boolean innerCompute(List<ClusterPoint> points, DistanceMeasure distance)
			throws Exception;

	/**
	 * Picks the algorithm class by the runtime type of the settings object, pairing with the
	 * name-based properties factory above.
	 */
	public static class Factory implements IClusterAlgorithm.Factory {

		@Override
		public IClusterAlgorithm newClusterAlgorithm(IClusterAlgorithmProperties properties) {
			if (properties instanceof KMeansPPClusterAlgorithm.KMeansPPClusterAlgorithmProperties) {
				return new KMeansPPClusterAlgorithm(
						(KMeansPPClusterAlgorithm.KMeansPPClusterAlgorithmProperties) properties);
			} else if (properties instanceof FuzzyKMeansClusterAlgorithm.FuzzyKMeansClusterAlgorithmProperties) {
				return new FuzzyKMeansClusterAlgorithm(
						(FuzzyKMeansClusterAlgorithm.FuzzyKMeansClusterAlgorithmProperties) properties);
			} else if (properties instanceof DBSCANClusterAlgorithm.DBSCANClusterAlgorithmProperties) {
				return new DBSCANClusterAlgorithm(
						(DBSCANClusterAlgorithm.DBSCANClusterAlgorithmProperties) properties);
			} else {
				ErrorReport.report("Unknown cluster algorithm type");
				return null;
			}
		}

	}

	/**
	 * Appends each row free of NaN and infinite values to ins and returns how many rows it kept;
	 * compute passes a new list and reads it from index zero.
	 */
	protected int cleanSamples(final double[][] inputs, DoubleArrayList ins) {
		int counter = 0;
		final int nRows = inputs.length;
		final int nCols = inputs[0].length;
		for (int r = 0; r < nRows; r++) {
			if (isValid(inputs[r])) {
				for (int c = 0; c < nCols; c++) {
					ins.add(inputs[r][c]);
				}
				counter++;
			}

		}
		return counter;
	}

	/**
	 * Returns false as soon as one element is NaN or infinite; a row with no elements counts as
	 * valid.
	 */
	protected boolean isValid(double[] ins) {
		final int nCols = ins.length;
		for (int c = 0; c < nCols; c++) {
			if (Double.isInfinite(ins[c]) || Double.isNaN(ins[c]))
				return false;
		}
		return true;
	}

}
