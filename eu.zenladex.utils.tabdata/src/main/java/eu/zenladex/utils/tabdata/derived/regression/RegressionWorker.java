/*
 * Fits a regression over the rows of one named view and returns the fitted values as a derived
 * double column. The view, the input columns and the values column are stored by name and looked
 * up in the table on each access. doUpdate checks this setup, builds the algorithm from the
 * properties through the factory and records the dependencies. call uses that algorithm, so
 * doUpdate must run first: call reads the view rows into arrays, runs the algorithm and writes
 * each result back to its row. write and read store the same four fields under the same keys.
 */
package eu.zenladex.utils.tabdata.derived.regression;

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
import eu.zenladex.utils.tabdata.derived.regression.IRegressionAlgorithm.IRegressionAlgorithmProperties;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class RegressionWorker extends ComputedWorker {

	static final String serializedClassName = "eu.zenladex.tables.derived.TrendLines";

	private final IRegressionAlgorithm.Factory factory = new RegressionAlgorithm.Factory();

	private IRegressionAlgorithm algorithm = null;

	private IRegressionAlgorithmProperties properties = null;

	private String view;

	private List<String> inputs = Lists.newArrayList();

	private String values = null;

	public RegressionWorker() {
		super();
	}

	public RegressionWorker(IView view) {
		super();
		this.view = view.getName();
	}

	@Override
	protected void doUpdate() throws Exception {
		// The checks run in order and stop at the first failure. Each failure clears the column
		// description and throws UncompletedException, and the previously built algorithm is left
		// as it was.
		if (properties == null) {
			getColumn().setDescription(null);
			throw new UncompletedException("Algorithm not set");
		}
		if (getView() == null) {
			getColumn().setDescription(null);
			throw new UncompletedException("View not set");
		}
		if ((inputs == null) || (inputs.isEmpty())) {
			getColumn().setDescription(null);
			throw new UncompletedException("Inputs not set");
		}
		// The second test catches a stored name that the table no longer resolves to a column.
		if (values == null || getValues() == null) {
			getColumn().setDescription(null);
			throw new UncompletedException("Values not set");
		}
		// Completed
		algorithm = factory.newRegressionAlgorithm(properties);
		dependecyView = getView();
		// The dependencies are the resolved input columns followed by the values column.
		dependencies = Iterables.concat(getInputs(), ImmutableList.of(getValues()));

		// For example, properties named "Linear Regression" with inputs [x, y] and values z give
		// "Linear Regression on ([x, y], z)".
		final String description = properties.getName() + " on (" + inputs.toString() + ", " + values.toString() + ")";
		getColumn().setDescription(description);

	}

	public IRegressionAlgorithmProperties getProperties() {
		return properties;
	}

	public void setProperties(IRegressionAlgorithmProperties properties) {
		this.properties = properties;
		getColumn().updateWorker();
	}

	/**
	 * @perf NoSuchElement exception
	 */
	public @Nullable IView getView() {
		try {
			return getTable().getView(view);
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	public void setView(IView view) {
		final IView oldView = getView();
		final IView newView = view;
		final IColumn<?> column = getColumn();
		// Views are compared by identity. The column is moved only when the view changes, and a
		// null view stores a null name.
		if (oldView != newView) {
			ViewUtils.removeColumnFromView(column, oldView);
			ViewUtils.addColumnToView(column, newView);
		}
		this.view = view != null ? view.getName() : null;
		getColumn().updateWorker();
	}

	public List<IColumn<?>> getInputs() {
		final ITable table = getTable();
		// Names that no longer resolve are dropped, so the list can be shorter than the stored
		// names, though it keeps their order.
		Iterable<IColumn<?>> tmp = inputs.stream() //
				.map(name -> table.getColumn(name)) //
				.filter(c -> c != null) //
				.collect(Collectors.toList());
		return Lists.newArrayList(tmp);
	}

	public void setInputs(List<? extends IColumn<?>> inputs) {
		this.inputs = Lists.newArrayList(Iterables.transform(inputs, IColumn::getName));
		getColumn().updateWorker();
	}

	public IColumn<?> getValues() {
		return getTable().getColumn(values);
	}

	public void setValues(IColumn<?> values) {
		this.values = values != null ? values.getName() : null;
		getColumn().updateWorker();
	}

	public IRegressionAlgorithm getAlgorithm() {
		return algorithm;
	}

	@Override
	public IColumnData<Double> call() throws EvaluationException {
		final IView view = getView();
		if (view == null) {
			ErrorReport.report("No such view");
			throw new EvaluationException("No such view");
		}
		final List<IColumn<?>> inputsColumns = getInputs();
		final IColumn<?> valuesColumn = getValues();
		final IColumnData<Double> val = Tables.createColumnDouble(getTable());
		// Every table row starts as null. Rows outside the view stay empty, and so do all rows
		// when compute returns null because there are too few valid samples.
		for (Row row : getTable().getRows())
			val.set(row, null);
		final double[] valuesArray = valuesColumn.getValuesAsDoubleArray(view.getRows());
		// The array has one row per view row and one column per input. For example, three view
		// rows and two inputs give a 3×2 array, filled one input column at a time.
		final double[][] inputArray = new double[valuesArray.length][inputsColumns.size()];
		for (int c = 0; c < inputsColumns.size(); ++c) {
			IColumn<?> currColumn = inputsColumns.get(c);
			double[] col = currColumn.getValuesAsDoubleArray(view.getRows());
			for (int r = 0; r < valuesArray.length; ++r)
				inputArray[r][c] = col[r];
		}

		try {
			double[] output = algorithm.compute(inputArray, valuesArray);

			if (output != null) {
				int i = 0;
				// output[i] goes to the i-th row of getView().getRows(), the same sequence the
				// arrays were read from.
				for (Row row : getView().getRows()) {
					val.set(row, output[i]);
					++i;
				}
			}
		} catch (Exception e) {
			throw new EvaluationException("Error occurred during Regression computation", e);
		}
		return val;
	}

	@Override
	public void write(final ICmdPacker writer) throws SerializeException {
		writer.add("properties", properties);
		writer.add("view", view);
		// The inputs are written as a String array under "inputs", which read takes back with the
		// same type.
		writer.add("inputs", Iterables.toArray(inputs, String.class));
		writer.add("values", values);
	}

	public void read(final ICmdUnpacker reader) throws SerializeException {
		try {
			properties = reader.getObject("properties");
			view = reader.getPrimitive("view", String.class);
			String[] inputArray = reader.getPrimitive("inputs", String[].class);
			inputs = Lists.newArrayList(inputArray);
			values = reader.getPrimitive("values", String.class);
		} catch (NullPointerException e) {
			ErrorReport.report("Error in reading worker properties", e);
		}
	}

}
