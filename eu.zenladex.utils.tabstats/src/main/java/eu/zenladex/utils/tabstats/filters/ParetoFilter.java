/*
 * Reduces a list of rows to its Pareto frontier over a chosen set of columns, each marked to be
 * minimised or maximised. The ordered map from column to Order is the only state. The bean
 * accessors, the package-level addCol and removeCol used by the editor, serialisation and
 * copyPredicate all read or change it. Each mutator fires a "cols" property change that carries a
 * snapshot of the previous map. process makes one pass over the rows and keeps a running frontier:
 * a new row can be rejected, or it can evict earlier members.
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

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
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Computes the Pareto frontier among the set of columns.
 * <p>
 * For example: if column "A" must be minimised and "B" maximised, the Pareto frontier is
 * computed as the set of rows that are good enough (or better) with respect to both
 * metrics.
 */
public class ParetoFilter extends TableFilter implements IValidationProvider {
    static final String serializedClassName = "eu.zenladex.tables.ParetoFilter";

    /**
     * Direction in which a column is optimised. write stores name() and read parses it back, while
     * toString supplies the labels shown in the editor's combo.
     */
    enum Order {

        lesser, greater;

        @Override
        public String toString() {
            switch (this) {
                case lesser:
                    return "minimise";
                case greater:
                    return "maximise";
                default:
                    return "";
            }
        }

        /**
         * The comparison is strict, so an equal value is never better. A null value is never
         * better, and any non-null value beats a null reference. Example: for lesser, 3 against 5
         * gives true and 5 against 5 gives false.
         */
        public boolean isBetter(Comparable<?> value, Comparable<?> reference) {
            if (value == null) {
                return false;
            } else if (reference == null) {
                return true;
            } else {
                int cmp = Ordering.natural().compare(value, reference);
                if (this == lesser) {
                    if (cmp < 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (this == greater) {
                    if (cmp > 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    ErrorReport.report("Unexpected comparator: " + this);
                    return false;
                }
            }
        }
    }

    public static class Factory implements TableFilter.Factory {
        @Override
        public TableFilter create(IView view) {
            return new ParetoFilter(view);
        }
    }

    /**
     * Insertion order keeps getColumns and getMaximise as parallel arrays, so the nth flag given
     * to setMaximise lines up with the nth column.
     */
    private final Map<IColumn<?>, Order> cols = Maps.newLinkedHashMap();

    public IColumn<?>[] getColumns() {
        return cols.keySet().toArray(new IColumn<?>[0]);
    }

    /**
     * Replaces every column and resets each one to lesser, so setMaximise must be called
     * afterwards to restore any maximised columns.
     */
    public void setColumns(IColumn<?>[] columns) {
        ImmutableMap<IColumn<?>, Order> before = ImmutableMap.copyOf(this.cols);
        this.cols.clear();
        for (IColumn<?> col : columns) {
            this.cols.put(col, Order.lesser);
        }
        firePropertyChange("cols", before, this.cols);
    }

    public Boolean[] getMaximise() {
        return cols.values().stream().map(o -> o == Order.greater ? true : false).
                collect(Collectors.toList()).toArray(new Boolean[0]);
    }

    /**
     * The length must equal the current column count. Flags are applied in key order, and putting
     * an existing key does not reorder the map.
     */
    public void setMaximise(Boolean[] maximise) {
        ImmutableMap<IColumn<?>, Order> before = ImmutableMap.copyOf(this.cols);
        if (maximise.length != cols.size()) {
            throw new IllegalArgumentException("The maximise vector is not compatible with the column vector");
        }

        Iterator<IColumn<?>> it = this.cols.keySet().iterator();
        for (boolean max : maximise) {
            if (it.hasNext()) {
                this.cols.put(it.next(), (max ? Order.greater : Order.lesser));
            }
        }
        firePropertyChange("cols", before, this.cols);
    }

    @SuppressWarnings("unused")
    private ParetoFilter() {
        // Not allowed
    }

    public ParetoFilter(IView view) {
        super(view);
    }

    /**
     * Returns the live map rather than a copy; the editor reads it for labels and check states.
     */
    Map<IColumn<?>, Order> getCols() {
        return cols;
    }

    void addCol(IColumn<?> col, Order order) {
        ImmutableMap<IColumn<?>, Order> before = ImmutableMap.copyOf(this.cols);
        this.cols.put(col, order);
        firePropertyChange("cols", before, this.cols);
    }

    void removeCol(IColumn<?> col) {
        ImmutableMap<IColumn<?>, Order> before = ImmutableMap.copyOf(this.cols);
        this.cols.remove(col);
        firePropertyChange("cols", before, this.cols);
    }

    /**
     * Rows are visited in input order. A row dominated by any frontier member is dropped;
     * otherwise it evicts every member it dominates and joins. Example with A minimised and B
     * maximised: (1,5) joins. (2,7) is better on B, so it joins, and it evicts nothing because
     * (1,5) is better on A. (3,6) is no better than (2,7) on either column, so it is dropped.
     */
    @Override
    public void process(List<Row> rows) {
        List<Row> pareto = Lists.newArrayList();

        for (Row r : rows) {
            if (isDominated(r, pareto)) {
                continue;
            }
            Iterator<Row> it = pareto.iterator();
            while (it.hasNext()) {
                Row p = it.next();
                if (isDominated(p, r)) {
                    it.remove();
                }
            }
            pareto.add(r);
        }

        // The caller's list is rewritten in place with the frontier, in the order its members
        // joined.
        rows.clear();
        rows.addAll(pareto);
    }

    private boolean isDominated(Row r, Iterable<Row> pareto) {
        for (Row p : pareto) {
            if (isDominated(r, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row counts as dominated unless it is strictly better than the reference in at least one
     * column. Rows with identical values therefore dominate each other, and only the first copy
     * survives. With no columns configured, process keeps only the first row.
     */
    @SuppressWarnings("unchecked")
    private boolean isDominated(Row row, Row ref) {
        for (Map.Entry<IColumn<?>, Order> e : this.cols.entrySet()) {
            Comparable<?> rowVal = (Comparable<Object>) e.getKey().get(row);
            Comparable<?> refVal = (Comparable<Object>) e.getKey().get(ref);

            if (e.getValue().isBetter(rowVal, refVal)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Iterable<ValidationStatus> validate() {
        return JavaUtils.notNull(
                ValidationStatus.createError(
                        cols == null || cols.isEmpty(),
                        this,
                        "The columns list is empty"));
    }

    @Override
    public ImmutableSet<IColumn<?>> dependsOn() {
        return ImmutableSet.copyOf(this.cols.keySet());
    }

    /**
     * Column names are sorted and orders are omitted, so the text does not depend on insertion
     * order.
     */
    @Override
    public String toDescription() {
        return "Pareto frontier on " +
                cols.keySet().stream()
                        .map(IColumn::getName)
                        .sorted()
                        .collect(Collectors.joining(", "));
    }

    @Override
    public void write(ICmdPacker writer) throws SerializeException {
        for (Map.Entry<IColumn<?>, Order> e : cols.entrySet()) {
            ICmdPacker w = writer.addSection("criterion");
            w.add("column", e.getKey().getName());
            w.add("ordering", e.getValue().name());
        }
    }

    /**
     * Columns are resolved by name through the helper and put into the existing map without firing
     * a change event.
     */
    @Override
    public final void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
        for (ICmdUnpacker r : reader.getSections("criterion")) {
            String colName = r.getPrimitive("column");
            IColumn<?> col = helper.getColumn(colName);
            this.cols.put(col, Order.valueOf(r.getPrimitive("ordering", String.class)));
        }
    }

    /**
     * Columns are matched by name in the target view's table. The copy's map is filled directly,
     * so no events fire.
     */
    @Override
    public TableFilter copyPredicate(IView target) {
        ParetoFilter newPredicate = new ParetoFilter(target);
        for (Map.Entry<IColumn<?>, Order> entry : cols.entrySet()) {
            IColumn<?> col = entry.getKey();
            IColumn<?> tCol = target.getTable().getColumn(col.getName());
            Order order = entry.getValue();
            newPredicate.cols.put(tCol, order);
        }
        return newPredicate;
    }
}
