package eu.zenladex.utils.tabstats;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.ValueAnalysis;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;

/**
 * Statistics of the values of a column
 */
public class ColumnStats extends ValueAnalysis {
	
	/**
	 * Constructor filling all the data from the column's data
	 * @param col
	 */
	public ColumnStats(IColumn<?> col) {
		// Uses every row of the column's table.
		this(col, ImmutableList.copyOf(col.getTable().getRows()));
	}
	
	/**
	 * Constructor filling all the data from the column's marked data
	 * @param col
	 */
	public ColumnStats(IColumn<?> col, ImmutableList<Row> rows) {
		// Values are converted to doubles for the given rows only, and the analysis is done by the
		// superclass.
		super(TableUtils.toDouble(col, rows));
	}
}
