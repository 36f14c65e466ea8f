/*
 * Removes every row whose value in one numeric column is not strictly beyond a percentile
 * threshold of that same column. The rows kept are roughly the requested fraction of lowest or
 * highest values. The column, the direction flag and the fraction are the whole state. Setters
 * fire property changes, validate checks the state, and write, read and copyPredicate carry it
 * across serialisation and views. process first computes the threshold from the incoming rows,
 * then filters that same list in place.
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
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

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * Filter that keeps only the rows whose value in the selected column lies strictly
 * beyond a threshold computed as a percentile of that column.
 * <p>
 * For example: let's assume the column selected is "A". Depending on the "ascending"
 * flag, this predicate keeps the rows with the lowest (ascending == true) or the
 * highest (ascending == false) values of "A".
 * <p>
 * The percentile p (0 &lt; p &le; 1) is roughly the fraction of records kept; for
 * example p == 0.5 keeps about half of the records.
 */
public class PercentileFilter extends TableFilter implements IValidationProvider {
    static final String serializedClassName = "eu.zenladex.tables.PercentileFilter";

    public static class Factory implements TableFilter.Factory {
        @Override
        public TableFilter create(IView view) {
            return new PercentileFilter(view);
        }
    }

    /**
     * May be null; process then leaves the rows untouched and dependsOn returns an empty set.
     */
    private IColumn<? extends Number> column;
    private boolean ascending;
    /**
     * A fraction, not a percent: valid values lie in (0, 1], and computeThreshold multiplies it by
     * 100.
     */
    private double percentile;

    @SuppressWarnings("unused")
    private PercentileFilter() {
        // Not allowed
    }

    /**
     * Defaults to no column, ascending order and a fraction of 0.9.
     */
    public PercentileFilter(IView view) {
        this(view, null, true, 0.9);
    }

    public PercentileFilter(IView view, IColumn<? extends Number> column, boolean ascending, double percentile) {
        super(view);
        this.column = column;
        this.ascending = ascending;
        this.percentile = percentile;
    }

    public IColumn<?> getColumn() {
        return this.column;
    }

    public void setColumn(IColumn<? extends Number> column) {
        IColumn<? extends Number> oldColumn = this.column;
        this.column = column;
        firePropertyChange("column", oldColumn, column);
    }

    public boolean isAscending() {
        return this.ascending;
    }

    public void setAscending(boolean ascending) {
        Boolean old = this.ascending;
        this.ascending = ascending;
        firePropertyChange("ascending", old, ascending);
    }

    public double getPercentile() {
        return this.percentile;
    }

    public void setPercentile(double percentile) {
        Double old = this.percentile;
        this.percentile = percentile;
        firePropertyChange("percentile", old, percentile);
    }

    /**
     * Exceptions are reported rather than thrown. If one comes from computeThreshold, the list is
     * left unchanged.
     */
    @Override
    public void process(List<Row> rows) {
        if (column == null) {
            return;
        }
        if (!Number.class.isAssignableFrom(column.getKind())) {
            return;
        }
        try {
            double threshold = computeThreshold(rows);
            Iterator<Row> it = rows.iterator();

            while (it.hasNext()) {
                Row r = it.next();
                // When a value yields NaN, both comparisons below are false and the row is kept. A
                // NaN threshold likewise keeps every row.
                double val = JavaUtils.safeDoubleValue(column.get(r), Double.NaN);

                if (ascending) {
                    // Ascending keeps values strictly below the threshold and descending keeps
                    // values strictly above it. A value equal to the threshold is removed in both
                    // cases.
                    if (threshold <= val) {
                        it.remove();
                    }
                } else {
                    if (threshold >= val) {
                        it.remove();
                    }
                }
            }
        } catch (Exception exc) {
            ErrorReport.report(exc);
        }
    }

    double computeThreshold(Iterable<Row> rows) throws Exception {
        // Negating the data for descending mirrors the upper tail onto the lower one. The
        // threshold then sits at the (1 - p) point of the original values, with about p of them
        // above it. Example for values 1, 2, 3, 4 and p = 0.5, using commons-math's default
        // estimation: ascending gives 2.5 and keeps 1 and 2. Descending takes the percentile of
        // -4..-1, which is -2.5, flips it back to 2.5 and keeps 3 and 4.
        double sign = ascending ? 1 : -1;
        double[] vals = TableUtils.toDouble(column, ImmutableList.copyOf(rows));
        for (int k = 0; k < vals.length; k++) {
            vals[k] = sign * vals[k];
        }

        // Percentile takes a value in (0, 100]; p of 0 makes its constructor throw, so validate
        // rejects it.
        Percentile worker = new Percentile(100.0 * percentile);
        worker.setData(vals);
        return sign * worker.evaluate();
    }

    @Override
    public Iterable<ValidationStatus> validate() {
        return JavaUtils.notNull(
                ValidationStatus.createError(
                        column == null,
                        this,
                        "The column is not set"),
                ValidationStatus.createError(
                        (percentile <= 0) || (percentile > 1),
                        this,
                        "'percentile' is not valid"));
    }

    @Override
    public ImmutableSet<IColumn<?>> dependsOn() {
        if (column == null) {
            return ImmutableSet.of();
        }
        return ImmutableSet.of(column);
    }

    @Override
    public String toDescription() {
        return (100.0 * percentile) +
                "% Percentile on column " + (column != null ? column.getName() : "") + (ascending ? " (ascending)" : " (descending)");
    }

    @Override
    public void write(ICmdPacker writer) throws SerializeException {
        // Stores the column by name, together with the fraction and the flag, in a single
        // "criterion" section.
        ICmdPacker w = writer.addSection("criterion");
        w.add("column", column.getName());
        w.add("percentile", percentile);
        w.add("ascending", ascending);
    }

    @Override
    public final void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
        ICmdUnpacker criterion = reader.getSection("criterion");
        IColumn<?> col = helper.getColumn(criterion.getPrimitive("column"));

        // A non-numeric column is reported and the current column is left as it was; ascending and
        // percentile are read either way.
        if (Number.class.isAssignableFrom(col.getKind())) {
            this.column = (IColumn<? extends Number>) col;
        } else {
            ErrorReport.report("Invalid column type: " + col);
        }
        this.ascending = criterion.getPrimitive("ascending");
        this.percentile = criterion.getPrimitive("percentile");
    }

    @Override
    public TableFilter copyPredicate(IView target) {
        // The column is matched by name in the target view's table; a null column stays null.
        IColumn<?> targetColumn = this.column == null ? null : target.getTable().getColumn(this.column.getName());
        return new PercentileFilter(target, (IColumn<? extends Number>) targetColumn, this.ascending, this.percentile);
    }

}
