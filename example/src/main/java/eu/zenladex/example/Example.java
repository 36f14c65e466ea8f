package eu.zenladex.example;

import com.google.common.collect.ImmutableMap;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.derived.expression.ExpressionWorker;
import eu.zenladex.utils.tabdata.filters.RangeFilter;

/**
 * A caller's first program: a table of a few columns, a view with a range filter and an
 * expression column, and the rows the view keeps.
 */
public class Example {

	public static void main(String[] args) throws InterruptedException {
		ITableDynamic table = Tables.createDynamic(ImmutableMap.of(
				"name", new String[] { "a", "b", "c", "d", "e", "f" },
				"x", new double[] { 1, 2, 3, 4, 5, 6 }));

		// The column has no values until a worker and an expression are set.
		IDerivedColumn<Double> twice = table.addDerivedColumn(Double.class, "twice");
		ExpressionWorker worker = new ExpressionWorker();
		twice.setWorker(worker);
		// Setting the expression starts the background computation; x names the column.
		worker.setExpression("x*2");

		IView view = table.addView("x from 2 to 5");
		IColumn<?> x = table.getColumn("x");
		// Only rows whose x passes the 2 to 5 filter stay in the view.
		view.addPredicate(new RangeFilter(view, x, 2, 5));

		// the expression column is computed in the background
		while (twice.getStatus() != IDerivedColumn.Status.READY && twice.getStatus() != IDerivedColumn.Status.ERROR)
			Thread.sleep(10);

		// Because ERROR also ends the wait, a bad expression cannot hang the loop. The twice
		// values are then read whatever the status.
		System.out.println("name\tx\ttwice");
		for (Row row : view.getRows())
			System.out.println(table.getColumn("name").get(row) + "\t" + x.get(row) + "\t" + twice.get(row));
	}
}
