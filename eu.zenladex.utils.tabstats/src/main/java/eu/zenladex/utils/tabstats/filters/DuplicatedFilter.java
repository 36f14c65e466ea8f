/*
 * Removes rows whose values in a chosen set of columns repeat those of an earlier row, keeping the
 * first row of each group. process walks the list once and wraps each row in an Entry whose hash
 * and equality come from the selected columns; any row whose Entry a hash set already holds is
 * dropped. The column set is changed through setColumns, addCol and removeCol, each of which fires
 * a "cols" property change. It is written to and read from sections named "criterion".
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.base.Function;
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
import eu.zenladex.utils.tabdata.TableUtils;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Simple filter predicate that remove all duplicate lines with same key(s).
 * 
 */
public class DuplicatedFilter extends TableFilter implements IValidationProvider {

	static final String serializedClassName = "eu.zenladex.tables.DuplicatedFilter";
	
	public static class Factory implements TableFilter.Factory {
		
		@Override
		public TableFilter create(IView view) {
			return new DuplicatedFilter(view);
		}
		
	}

	/**
	 * Inner class, so it reads the filter's current columns. The hash is cached in the
	 * constructor, so cols must not change while entries from one process call are in use.
	 */
	private class Entry {

		final Row row;

		final int hashCode;

		public Entry(Row row) {
			this.row = row;
			this.hashCode = JavaUtils.hash(getValues());
		}

		private Iterable<Object> getValues() {
			return Iterables.transform(cols, new Function<IColumn<?>, Object>() {
				@Override
				public Object apply(IColumn<?> c) {
					return c.get(row);
				}
			});
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof DuplicatedFilter.Entry)) {
				return false;
			}
			Entry oth = (Entry) obj;
			// Differing cached hashes rule out a match cheaply before the values are compared one
			// by one in column order.
			if (hashCode != oth.hashCode) {
				return false;
			}
			return Iterables.elementsEqual(getValues(), oth.getValues());
		}
	}

	/**
	 * Sorted by the name ordering, so every Entry iterates the columns in the same order; columns
	 * that the comparator treats as equal are kept only once.
	 */
	private final Set<IColumn<?>> cols = Sets.newTreeSet(TableUtils.ORDERING_BY_NAME);
	
	private DuplicatedFilter() {
	}

	/**
	 * Creates a new filter on a view
	 * @param view the bound view
	 * @param cols The column list to use as discriminators for rows. 
	 *  Note that only the values of the column in this list are used to find duplicates.
	 */
	public DuplicatedFilter(IView view, Iterable<IColumn<?>> cols) {
		super(view);
		Preconditions.checkNotNull(cols, "Cannot filter on a null column list");
		for (IColumn<?> c : cols) {
			this.cols.add(c);
		}
	}

	
	public DuplicatedFilter(IView view) {
		super(view);
	}

	/**
	 * @return the array of columns involved in discriminators
	 */
	public IColumn<?>[] getColumns() {
		return cols.toArray(new IColumn<?>[0]);
	}
	
	/**
	 * @param columns the new set of columns to select
	 */
	public void setColumns(IColumn<?>[] columns) {
		// The old contents are copied first because cols is changed in place; without the copy,
		// the event would carry the same object as both old and new value.
		ImmutableSet<IColumn<?>> before = ImmutableSet.copyOf(cols);
		cols.clear();
		for (IColumn<?> col : columns) {
			cols.add(col);
		}
		firePropertyChange("cols", before, cols);		
	}
	
	/**
	 * Returns the live set rather than a copy, so the editor's check state reflects the current
	 * selection.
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

	@Override
	public void process(List<Row> rows) {
		// With no columns selected, every row would share an empty key, so the list is left
		// untouched instead.
		if (cols.isEmpty())
			// do nothing
			return;
		// find kept rows
		Set<Entry> rowSet = Sets.newHashSet();
		for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
			Row row = it.next();
			// For example, key values A, B, A keep the first two rows and remove the third through
			// the iterator, so the list must support removal.
			if (!rowSet.add(new Entry(row))) {
				// discard line
				it.remove();
			}
		}
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		return ImmutableSet.copyOf(cols);
	}

	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(new ValidationStatus[] {
				ValidationStatus.createError((cols == null || cols.isEmpty()), this, "The columns list is empty") });
	}

	public String toDescription() {
		return new StringBuilder()
				.append("Hide duplicates on ").append(cols.stream().map(IColumn::getName).sorted().collect(Collectors.joining(", ")))
				.toString();
	}
	
	public void write(ICmdPacker writer) throws SerializeException {
		for (IColumn<?> c : cols) {
			ICmdPacker w = writer.addSection("criterion");
			w.add("column", c.getName());
		}
	}

	/**
	 * Adds each named column to the current set without clearing it first and without firing a
	 * property change.
	 */
	public final void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		for (ICmdUnpacker r : reader.getSections("criterion")) {
			String colName = r.getPrimitive("column");
			cols.add(helper.getColumn(colName));
		}
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// Columns are matched by name in the target table.
		return new DuplicatedFilter(target, Iterables.transform(cols, c -> target.getTable().getColumn(c.getName())));
	}
	
}
