package eu.zenladex.utils.tabstats;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.ValueAnalysisDistance;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;

/**
 * Distance statistics of a column's values, computed by the superclass from the double values of
 * the chosen rows.
 */
public class ColumnStatsDistance extends ValueAnalysisDistance {
	
	/**
	 * Constructor filling all statistics
	 * @param col
	 */
	public ColumnStatsDistance(IColumn<?> col) {
		this(col, ImmutableList.copyOf(col.getTable().getRows()));
	}
	
	/**
	 * Constructor filling all statistics from marked data only
	 * @param col
	 */
	public ColumnStatsDistance(IColumn<?> col, ImmutableList<Row> rows) {
		super(TableUtils.toDouble(col, rows));
	}
	
}
