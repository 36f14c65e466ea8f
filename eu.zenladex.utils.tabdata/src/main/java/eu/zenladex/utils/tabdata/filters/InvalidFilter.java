/*
 * Keeps only rows whose values in every chosen column are finite numbers: Number values are used
 * directly, anything else is parsed from its string form. The column set is mutable, and its
 * setters fire a "cols" property change with an immutable snapshot as the old value and the live
 * set as the new one. The filter is serialized as the first column's table plus one "col" entry
 * per column name, and read resolves the names back through the unpacker helper.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import eu.zenladex.utils.JavaUtils;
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

import java.util.Set;

public class InvalidFilter extends TablePredicateLocal
		implements IValidationProvider {

	/**
	 * Being a HashSet, duplicates collapse and iteration order is unspecified, so the order in
	 * toDescription and write can vary.
	 */
	private final Set<IColumn<?>> cols = Sets.newHashSet();

	public IColumn<?>[] getColumns() {
		// Returns a new array, so changing it does not change the filter.
		return cols.toArray(new IColumn<?>[0]);
	}

	public void setColumns(IColumn<?>[] columns) {
		// The snapshot is taken before clearing so listeners receive the old contents.
		ImmutableSet<IColumn<?>> before = ImmutableSet.copyOf(cols);
		cols.clear();
		for (IColumn<?> col : columns) {
			cols.add(col);
		}
		firePropertyChange("cols", before, cols);
	}

	/**
	 * Package-private live set; changing it directly fires no property change.
	 */
	Set<IColumn<?>> getCols() {
		return cols;
	}

	void addCol(IColumn<?> col) {
		ImmutableSet<IColumn<?>> before = ImmutableSet.copyOf(cols);
		cols.add(col);
		firePropertyChange("cols", before, cols);
	}

	void removeCol(IColumn<?> col) {
		ImmutableSet<IColumn<?>> before = ImmutableSet.copyOf(cols);
		cols.remove(col);
		firePropertyChange("cols", before, cols);
	}

	public InvalidFilter(IView view, Iterable<IColumn<?>> cols) {
		super(view);
		Preconditions.checkNotNull(cols, "Cannot filter on a null column list");
		for (IColumn<?> c : cols) {
			this.cols.add(c);
		}
	}

	@Override
	public boolean apply(Row row) {
		// The first failing column rejects the row, and an empty set keeps every row. A null cell
		// becomes "null", which fails to parse and gives NaN; "1e400" parses to Infinity; both are
		// rejected.
		for (IColumn<?> c : cols) {
			Object v = c.get(row);
			double dval;
			if (v instanceof Number) {
				dval = ((Number) v).doubleValue();
			} else {
				try {
					String s = String.valueOf(v);
					dval = Double.parseDouble(s);
				} catch (Exception e) {
					dval = Double.NaN;
				}
			}
			// reject values that are not finite numbers
			if (Double.isNaN(dval) || Double.isInfinite(dval)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		return ImmutableSet.copyOf(cols);
	}

	@Override
	public String toDescription() {
		StringBuilder sb = new StringBuilder();
		// Columns a and b give "Check for Valid number in columns a, b".
		sb.append("Check for Valid number in column");
		if (cols.size() > 1)
			sb.append("s");
		sb.append(" ");
		boolean first = true;
		for (IColumn<?> c : cols) {
			if (first)
				first = false;
			else
				sb.append(", ");
			sb.append(c.getName());
		}
		return sb.toString();
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// Columns are matched by name in the target table; a name missing there fails the copy.
		return new InvalidFilter(target,
				Iterables.transform(cols,
						col -> Preconditions.checkNotNull(target.getTable().getColumn(col.getName()),
								"Cannot find column %s", col.getName())));
	}

	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(new ValidationStatus[] {
				ValidationStatus.createError(
						cols == null || cols.isEmpty(), this,
						"The columns list is empty") });
	}

	final static String serializedClassName = "eu.zenladex.tables.PredicateValidNumber";

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// An empty set writes nothing, not even the table.
		if (cols.isEmpty())
			return;
		// The table is taken from the first column found.
		writer.add("table", Iterables.getFirst(cols, null).getTable());
		for (IColumn<?> c : cols) {
			writer.add("col", c.getName());
		}
	}

	@Override
	protected void read(ICmdUnpacker reader, TableUnpackerHelper helper)
			throws SerializeException {
		// Resolved columns are added to the existing set without clearing it and without firing a
		// change.
		Iterable<String> colNames = reader.getPrimitives("col", String.class);
		Iterable<IColumn<?>> itCols = helper.getColumns(colNames);
		for (IColumn<?> c : itCols) {
			cols.add(c);
		}
	}

	@SuppressWarnings("unused")
	private InvalidFilter() {
	}

	public InvalidFilter(IView view) {
		super(view);
	}

	/**
	 * Creates a filter with no columns, which validate reports as an error until columns are
	 * added.
	 */
	public static class Factory implements TableFilter.Factory {

		@Override
		public TableFilter create(IView view) {
			return new InvalidFilter(view);
		}

	}

}
