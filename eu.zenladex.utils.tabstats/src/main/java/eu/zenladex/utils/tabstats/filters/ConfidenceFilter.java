/*
 * Removes rows whose value in one numeric column falls outside a two-sided interval of a normal
 * distribution fitted to those same rows. process measures the sample count, mean and standard
 * deviation, keeps them for the editor through package-private getters, and then removes outlying
 * rows from the given list in place. Setters fire property changes for listeners. validate checks
 * that a column is set and that the confidence lies between 0 and 1. write and read carry the
 * column by name and the confidence under "threshold", and copyPredicate rebinds the column by
 * name in another view.
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.ValueAnalysis;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TableUtils;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Filter for values out of a confidence interval on a single column.
 */
public class ConfidenceFilter extends TableFilter implements IValidationProvider {

	/**
	 * Class name used for serialization
	 */
	static final String serializedClassName = "eu.zenladex.tables.ProbabilityFilter";

	/**
	 * Factory
	 */
	public static class Factory implements TableFilter.Factory {
		@Override
		public TableFilter create(IView view) {
			return new ConfidenceFilter(view);
		}
	}
	
	/**
	 * Data for serialization and GUI Editor
	 */
	private IColumn<?> column;
	/**
	 * Confidence level as a fraction; validate accepts 0 to 1 inclusive.
	 */
	private Double confidence;

	/**
	 * Statistics from the most recent process call; all are zero until it runs.
	 */
	private Double vMean = 0.0d;
	private Double vStd = 0.0d;
	private Integer nSamples = 0; 
	
	/**
	 * Constructor
	 */
	private ConfidenceFilter() {
	}

	/**
	 * Constructor
	 */
	public ConfidenceFilter(IView view) {
		// No column is set, so process does nothing until one is chosen; the level defaults to
		// 95%.
		this(view, null, 0.95);
	}
	
	/**
	 * Constructor
	 */
	public ConfidenceFilter(IView view, IColumn<?> column, double confidence) {
		super(view);
		this.column = column;
		this.confidence = confidence;
	}
	
	/**
	 * 
	 * @return
	 * 		the filtered column
	 */
	public IColumn<?> getColumn() {
		return column;
	}
	
	/**
	 * 
	 * @param column
	 * 		the new column for the filtering
	 */
	public void setColumn(IColumn<?> column) {
		IColumn<?> oldColumn = this.column;
		this.column = column;
		firePropertyChange("column", oldColumn, column);
	}
		
	/**	  
	 * @return
	 * 		the confidence level used for the filtering
	 */
	public Double getConfidence() {
		return confidence;
	}
	
	/**
	 * 
	 * @param confidence
	 * 		the new confidence level for the filtering		
	 */
	public void setConfidence(Double confidence) {
		Double oldConfidence = this.confidence;
		this.confidence = confidence;
		firePropertyChange("confidence", oldConfidence, confidence);
	}
	
	/**
	 * Read by the editor to show the statistics of the last run.
	 */
	Double getvMean() {
		return vMean;
	}

	Double getvStd() {
		return vStd;
	}

	Integer getnSamples() {
		return nSamples;
	}

	@Override
	public void process(List<Row> rows) {
		if (column == null) return;
		Class<?> cls = column.getKind();
		// Only Double and Integer columns are filtered; any other kind leaves the rows untouched.
		if ((cls != Double.class) && (cls != Integer.class)) return;
		
		//Compute Mean and Standard deviation
		ValueAnalysis stats = new ValueAnalysis(TableUtils.toDouble(column, ImmutableList.copyOf(rows)));
		
		// The statistics are recomputed on each call from the rows that reach this filter.
		nSamples = stats.getNumValues();
		vMean = stats.getMean();
		vStd = stats.getStDev();
		
		try {
			// The normal distribution rejects a non-positive deviation, for example when all
			// values are equal. That exception is reported, and it is raised before the loop, so
			// no row is removed.
			NormalDistribution distribution = new NormalDistribution(vMean, vStd);
			// Example: confidence 0.95 gives diff 0.025, so the bounds are the 2.5% and 97.5%
			// quantiles, about the mean plus or minus 1.96 deviations.
			double diff = (1.0-confidence)/2.0;
			double min = distribution.inverseCumulativeProbability(diff);					
			double max = distribution.inverseCumulativeProbability(1.0-diff);
			
			for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
				Row row = it.next();
				// Removal happens through the iterator, so the list given in must be mutable. A
				// missing value reads as NaN, which is never out of bounds, so its row is kept.
				double val = TableUtils.getDoubleValue(column.get(row));
				if ((val > max) || (val < min)) it.remove();
			}
		}
		catch (Exception exc) {
			ErrorReport.report(exc);
		}

	}	

	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(			 
			ValidationStatus.createError(column == null, this, "The column is not set"),
			ValidationStatus.createError((confidence == null) || !((0.0 <= confidence) && (confidence <= 1.0)), this, "'Confidence Interval' is not set or is not valid")
		);
		}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		// A filter with no column depends on no column.
		if (column == null) return ImmutableSet.of();
		else return ImmutableSet.of(column);
	}
	
	@Override
	public String toDescription() {
		final StringBuilder strBldr = new StringBuilder();
		// Two significant digits, so a confidence of 0.95 shows as "95%".
		strBldr.append("Confidence interval of " + String.format("%.2g", confidence*100.0) + "% ");
		if (column != null) strBldr.append("on column ").append(column.getName());
		return strBldr.toString();
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		ICmdPacker w = writer.addSection("criterion");
		// Writing requires both the column and the confidence to be set.
		w.add("column", column.getName());
		w.add("threshold", confidence.doubleValue());
	}

	@Override
	public final void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		ICmdUnpacker criterion = reader.getSection("criterion");
		String colName = criterion.getPrimitive("column");
		// The column is looked up by its saved name through the helper.
		column = helper.getColumn(colName);
		confidence = criterion.getPrimitive("threshold");
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// The copy uses the target table's column with the same name, so a column must be set.
		return new ConfidenceFilter(target, target.getTable().getColumn(column.getName()), confidence.doubleValue());
	}

}
