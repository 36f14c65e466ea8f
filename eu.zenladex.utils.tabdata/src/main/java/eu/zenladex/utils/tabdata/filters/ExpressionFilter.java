/*
 * Keeps rows for which a numeric expression over the table's columns falls within an optional
 * minimum and maximum, both bounds inclusive. setExpression parses the text, checks its variable
 * names against the table's columns and records the referenced columns, the parsed form and any
 * error message. apply feeds each referenced column's value, as a double keyed by column name,
 * into the parsed expression and compares the result with the bounds. Setters fire property
 * changes for "expression", "min" and "max", and the filter is serialized as the expression text
 * plus whichever bounds are set.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.expression.EvaluationException;
import eu.zenladex.utils.expression.Expression;
import eu.zenladex.utils.expression.Functions;
import eu.zenladex.utils.expression.IExpressionConsumer;
import eu.zenladex.utils.expression.ParseException;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TablePredicateLocal;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import org.eclipse.collections.api.map.primitive.MutableObjectDoubleMap;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectDoubleHashMap;

public class ExpressionFilter extends TablePredicateLocal
		implements IValidationProvider, IExpressionConsumer {

	final static String serializedClassName = "eu.zenladex.tables.PredicateExpression";

	private String expression;

	/**
	 * A null bound leaves that side open; with both null, apply passes every row.
	 */
	private Double min;
	private Double max;

	/**
	 * Holds "empty expression" or the parse failure message, and is null after a successful parse.
	 */
	private String error;

	/**
	 * Columns named as external variables, built only when a parse succeeds.
	 */
	private ImmutableSet<IColumn<?>> dependencies;

	private Expression parsedExpression;

	public static class Factory implements TableFilter.Factory {

		@Override
		public TableFilter create(IView view) {
			return new ExpressionFilter(view);
		}

	}

	/**
	 * Requires non-null text and at least one bound; text that fails to parse is still accepted
	 * and recorded in error.
	 */
	public ExpressionFilter(IView view, String expression, Double min,
			Double max) {
		super(view);
		Preconditions.checkNotNull(expression,
				"Cannot filter on a null column");
		Preconditions.checkArgument(
				min != null || max != null,
				"You must specify at least the mimimum or the maximum value");
		setExpression(expression);
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean apply(Row row) {
		// Without a parsed expression, every row passes instead of every row failing.
		if (parsedExpression == null) {
			return true;
		}

		if (min == null && max == null) {
			return true;
		}
		// build list of values to compute
		MutableObjectDoubleMap<String> vars = new ObjectDoubleHashMap<>(
				dependencies.size());

		// Variables are keyed by column name, the same names the parser reported as external
		// variables, so each lookup during eval finds its value.
		for (IColumn<?> c : dependencies) {
			Object obj = c.get(row);
			double value = JavaUtils.safeDoubleValue(obj);
			vars.put(c.getName(), value);
		}

		// evaluate the expression and check it against the range
		try {
			// Bounds are inclusive: with min 2 and max 5, a result of 5 passes, while 5.5 and 1.9
			// fail.
			double value = parsedExpression.eval(vars);
			if (min != null && value < min)
				return false;
			if (max != null && value > max)
				return false;
			return true;
		} catch (EvaluationException e) {
			// A row whose evaluation fails is reported and kept, not filtered out.
			ErrorReport.report(e);
			return true;
		}
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		// Cleared first so that a failed parse leaves no stale parsed form for apply to use.
		this.parsedExpression = null;
		if (Strings.isNullOrEmpty(expression)) {
			error = "empty expression";
		} else {

			// try to create an Expression object
			try {
				Expression e = new Expression(expression, Functions.ALL);
				// Variables defined inside the expression may not reuse a column name; such a name
				// is treated as a parse error.
				for (String name : e.getDefinedVariables()) {
					IColumn<?> col = getTable().getColumn(name);
					if (col != null) {
						throw new ParseException("Cannot define a variable with name " + name);
					}
				}
				ImmutableSet.Builder<IColumn<?>> builder = ImmutableSet.builder();
				for (String name : e.getExternalVariables()) {
					IColumn<?> col = getTable().getColumn(name);
					if (col == null) {
						throw new ParseException("Cannot find column " + name);
					}
					builder.add(col);
				}
				dependencies = builder.build();
				error = null;
				parsedExpression = e;
			} catch (ParseException e1) {
				error = e1.getLocalizedMessage();
			}
		}
		// The raw text is stored and the change fired even when parsing failed, so the text and
		// its error stay available together.
		String oldExpression = this.expression;
		this.expression = expression;
		firePropertyChange("expression", oldExpression, expression);
	}

	@Override
	public String obtainError() {
		return error;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		Double oldMin = this.min;
		this.min = min;
		firePropertyChange("min", oldMin, min);
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		Double oldMax = this.max;
		this.max = max;
		firePropertyChange("max", oldMax, max);
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		// Returns an empty set before any successful parse.
		if (dependencies == null)
			return ImmutableSet.of();
		return dependencies;
	}

	@Override
	public String toDescription() {
		// With min 1.0, max 3.0 and expression "a+b" this gives "1.0 < (a+b) < 3.0".
		return "" + (min != null ? min + " < " : "") + "(" + expression + ")"
				+ (max != null ? " < " + max : "");
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// The constructor re-parses the text against the target view's table, so columns are
		// matched by name there; with both bounds null it throws IllegalArgumentException.
		return new ExpressionFilter(target, expression, min, max);
	}

	@Override
	public Iterable<ValidationStatus> validate() {

		// Reports the parse error and the bounds check from RangeFilter together.
		return JavaUtils.notNull(new ValidationStatus[] {
				ValidationStatus.createError(error != null, this, error),
				RangeFilter.validateRange(this, min, max) });

	}

	@Override
	protected void read(ICmdUnpacker reader, TableUnpackerHelper helper)
			throws SerializeException {
		// The expression is parsed before the bounds are read; the bounds are assigned directly
		// and fire no property change.
		setExpression(reader.getPrimitive("expression", String.class));
		// min
		min = reader.getPrimitive("min");
		// max
		max = reader.getPrimitive("max");
	}


	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		writer.add("expression", expression);
		if (min != null)
			writer.add("min", min.doubleValue());
		if (max != null)
			writer.add("max", max.doubleValue());
	}

	/**
	 * Leaves the expression null, so apply passes every row until setExpression or read is called.
	 */
	@SuppressWarnings("unused")
	private ExpressionFilter() {
	}

	public ExpressionFilter(IView view) {
		super(view);

	}

}
