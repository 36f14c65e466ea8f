/*
 * Computes a column of doubles from a text expression over other columns of the same table. The
 * fields expression, parsedExpression and dependencies are shared across the methods. doUpdate
 * parses the text, rejects temporary variables named like existing columns, and resolves every
 * remaining external name to a column. call then evaluates that parsed expression row by row,
 * feeding it each dependency's value under its column name, so it relies on an earlier successful
 * doUpdate. Only the raw text is serialized.
 */
package eu.zenladex.utils.tabdata.derived.expression;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.expression.EvaluationException;
import eu.zenladex.utils.expression.Expression;
import eu.zenladex.utils.expression.Functions;
import eu.zenladex.utils.expression.IExpressionConsumer;
import eu.zenladex.utils.expression.ParseException;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IColumnData;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Tables;

import java.util.Iterator;

import org.eclipse.collections.api.map.primitive.MutableObjectDoubleMap;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectDoubleHashMap;

public class ExpressionWorker extends IDerivedColumn.Worker<Double> implements IExpressionConsumer {
	final static String serializedClassName = "eu.zenladex.tables.derived.Expression";

	/** the expression used by this worker */
	private String expression;

	/** the columns used by this worker */
	private ImmutableSet<IColumn<?>> dependencies = ImmutableSet.of();
	/**
	 * The parsed expression
	 */
	private Expression parsedExpression;

	/**
	 * Parses the expression and resolves the columns it refers to
	 */
	@Override
	protected void doUpdate() throws Exception {
		// A missing expression clears the column description and fails the update.
		if( expression == null ){
			getColumn().setDescription( null );
			throw new ParseException( "Expression not set" );
		}else{
			Expression parsed = new Expression( expression, Functions.ALL );
			// Defined variables are temporaries such as tmpl in "tmpl = (col1 + col2)/2;
			// sqrt(tmpl)", and none may share a name with a table column.
			Iterator<String> iter = parsed.getDefinedVariables()
					.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				IColumn<?> column = getTable().getColumn(name);
				if (column != null) {
					throw new ParseException("Cannot define a "
							+ "variable with name " + name);
				}
			}

			ImmutableSet.Builder<IColumn<?>> builder = ImmutableSet.builder();
			// Each external name must be a column; the set keeps one entry per column, so "col1 +
			// col1" yields a single dependency.
			iter = parsed.getExternalVariables().iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				IColumn<?> column = getTable().getColumn(name);
				if (column == null) {
					throw new ParseException("Cannot find column " + name);
				}
				builder.add(column);
			}
			// The expression and its dependencies are replaced only after every name resolved, so
			// a failed parse keeps the previous pair.
			parsedExpression = parsed;
			dependencies = builder.build();
			getColumn().setDescription( "Expression: " + expression );
		}
	}

	@Override
	public String getExpression() {
		return expression;
	}

	/**
	 * Sets the expression and updates the column
	 */
	@Override
	public void setExpression(String text) {
		// The text is stored before the column update is requested so that the update sees the new
		// value.
		this.expression = text;
		getColumn().updateWorker();
	}

	@Override
	public Iterable<IColumn<?>> getDependencies() {
		return dependencies;
	}

	/**
	 * Evaluates the expression on every row of the table
	 */
	@Override
	public IColumnData<Double> call() throws EvaluationException {
		IColumnData<Double> val = Tables.createColumnDouble( getTable() );
		for( Row row: getTable().getRows() ){
			// A fresh map per row holds only that row's values, and safeDoubleValue turns each
			// cell into a double.
			MutableObjectDoubleMap<String> mvars = new ObjectDoubleHashMap<>(dependencies.size());
			for( IColumn<?> c: dependencies ){
				Object obj = c.get(row);
				double dval = JavaUtils.safeDoubleValue(obj);
				mvars.put(c.getName(), dval);
			}
			double value = parsedExpression.eval(mvars);
			val.set(row, value);
		}
		return val;
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		writer.add("expression", expression);
	}

	@Override
	public void read(ICmdUnpacker reader) throws SerializeException {
		// Only the text is restored here; the parsed expression and the dependencies are not
		// touched.
		this.expression = reader.getPrimitive("expression");
	}

}
