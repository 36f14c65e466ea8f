/*
 * Computes a derived numeric column that gives each row of a chosen view the cluster id found by
 * running a clustering algorithm over the chosen input columns. The view and the inputs are stored
 * only by name and are looked up in the owning table each time they are used. doUpdate checks that
 * properties, view and inputs are all set, builds the algorithm and records the dependencies. call
 * then copies the view rows' input values into a row-by-column matrix, runs the algorithm and
 * writes the labels back. Each setter asks the column to refresh the worker through updateWorker,
 * and write/read persist the properties, view name and input names.
 */
package eu.zenladex.utils.tabdata.derived.cluster;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.expression.EvaluationException;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IColumnData;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;
import eu.zenladex.utils.tabdata.derived.ComputedWorker;
import eu.zenladex.utils.tabdata.derived.UncompletedException;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class ClusterWorker extends ComputedWorker {

	final static String serializedClassName = "eu.zenladex.tables.derived.Clusters";

	private final IClusterAlgorithm.Factory factory = new ClusterAlgorithm.Factory();
	/**
	 * Built by doUpdate from the current properties; call uses it directly, so a successful
	 * doUpdate must come before call.
	 */
	private IClusterAlgorithm algorithm = null;
	private IClusterAlgorithm.IClusterAlgorithmProperties properties = null;
	/**
	 * Name of the view, resolved through getView on each use; null when no view has been set.
	 */
	private String view;
	/**
	 * Input column names in the user's order; this order fixes the column order of the matrix
	 * passed to the algorithm.
	 */
	private List<String> inputs = Lists.newArrayList();

	public ClusterWorker() {
		super();
	}

	/**
	 * Only the view's name is kept, so the worker later finds the view by name in the table.
	 */
	public ClusterWorker(IView view) {
		super();
		this.view = view.getName();
	}

	@Override
	protected void doUpdate() throws Exception {
		String description;
		if (properties == null) {
			getColumn().setDescription(null);
			throw new UncompletedException("Algorithm not set");
		}
		if (getView() == null) {
			getColumn().setDescription(null);
			throw new UncompletedException("View not set");
		}
		if (inputs == null || inputs.isEmpty()) {
			getColumn().setDescription(null);
			throw new UncompletedException("Inputs not set");
		}
		algorithm = factory.newClusterAlgorithm(properties);
		dependecyView = getView();
		dependencies = ImmutableList.copyOf(getInputs());
		// Built from the stored names, not the resolved columns, so for properties named "DBSCAN
		// Clustering" with inputs x and y it reads "DBSCAN Clustering on [x, y]".
		description = properties.getName() + " on " + inputs.toString();
		getColumn().setDescription(description);
	}

	public IClusterAlgorithm.IClusterAlgorithmProperties getProperties() {
		return properties;
	}

	public void setProperties(
			final IClusterAlgorithm.IClusterAlgorithmProperties properties) {
		this.properties = properties;
		getColumn().updateWorker();
	}

	/**
	 * Returns null instead of propagating NoSuchElementException when the stored name matches no
	 * view in the table, including after the view is removed.
	 */
	public @Nullable IView getView() {
		try {
			return getTable().getView(view);
		} catch (NoSuchElementException x) {
			return null;
		}
	}

	public void setView(IView view) {
		// The old and new views are compared by identity, and only a real change moves the column
		// out of the old view and into the new one; the name is stored afterwards, and a null view
		// clears it.
		IView oldView = getView();
		IView newView = view;
		IColumn<?> column = getColumn();
		if (oldView != newView) {
			ViewUtils.removeColumnFromView(column, oldView);
			ViewUtils.addColumnToView(column, newView);
		}
		this.view = (view != null) ? view.getName() : null;
		getColumn().updateWorker();
	}

	/**
	 * Returns a new mutable list on each call; names for which the table returns no column are
	 * dropped, so the result can be shorter than the stored name list.
	 */
	public List<IColumn<?>> getInputs() {
		ITable table = getTable();
		Stream<IColumn<?>> stream = inputs.stream().<IColumn<?>>map((name) -> {
			return table.getColumn(name);
		}).filter(c -> c != null);
		Iterable<IColumn<?>> inputsObj = stream.collect(Collectors.toList());
		return Lists.newArrayList(inputsObj);
	}

	public void setInputs(List<IColumn<?>> inputs) {
		// Only the names are kept, so columns are looked up again by getInputs.
		this.inputs = Lists
				.newArrayList(Iterables.transform(inputs, IColumn::getName));
		getColumn().updateWorker();
	}

	@Override
	public IColumnData<Double> call() throws EvaluationException {
		IView view = getView();
		if (view == null) {
			ErrorReport.report("No such view");
			throw new EvaluationException("No such view");
		}

		List<IColumn<?>> inputsColumns = getInputs();

		IColumnData<Double> val = Tables.createColumnDouble(getTable());
		for (Row row : getTable().getRows()) {
			val.set(row, null);
		}

		int size = Iterables.size(view.getRows());
		double[][] inputArray = new double[size][inputsColumns.size()];
		for (int c = 0; c < inputsColumns.size(); c++) {
			IColumn<?> currColumn = inputsColumns.get(c);
			double[] col = currColumn.getValuesAsDoubleArray(view.getRows());
			for (int r = 0; r < size; r++) {
				inputArray[r][c] = col[r];
			}
		}

		try {
			int[] output = algorithm.compute(inputArray);

			if (output != null) {
				// Output index i advances in step with the view's rows, so the algorithm must
				// return one label per matrix row, in the order the rows were copied.
				int i = 0;
				// -1 marks a row assigned to no cluster
				for (Row row : getView().getRows()) {
					Double value = output[i] != -1 ? (double) output[i] : null;
					val.set(row, value);
					i++;
				}
				return val;
			}

		} catch (Exception e1) {
			throw new EvaluationException("Error occurred during Clustering computation", e1);
		}

		// Reached only when the algorithm returns null, giving a column that is null on every row.
		return val;
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		writer.add("properties", properties);
		writer.add("view", view);
		// Inputs are stored as a String array, which read turns back into a list.
		String[] inputArray = Iterables.toArray(inputs, String.class);
		writer.add("inputs", inputArray);
	}

	@Override
	public void read(ICmdUnpacker reader) throws SerializeException {
		// A NullPointerException while reading is only reported. Fields read before it keep their
		// new values, and the rest keep what they held before.
		try {
			properties = reader.getObject("properties");
			view = reader.getPrimitive("view", String.class);
			String[] inputArray = reader.getPrimitive("inputs", String[].class);
			inputs = Lists.newArrayList(inputArray);
		} catch (NullPointerException e) {
			ErrorReport.report("Error in reading worker properties", e);
		}
	}
}
