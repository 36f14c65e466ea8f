/*
 * Sorts a list of rows in place by an ordered list of column criteria, each a ColSorting
 * comparator; rows tied on one criterion fall through to the next, and rows tied on all of them
 * are ordered by RowOrder.singleton. The combined comparator and the set of columns the filter
 * depends on are built lazily and cached, and reset clears both caches. Any change to the criteria
 * must therefore be followed by reset before the next process call. The editor changes ColSorting
 * entries in place through the package-private accessors, and write and read turn the criteria
 * into SORTING sections and back, in priority order.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.UnmodifiableIterator;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.impl.RowOrder;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A {@link TableFilter} that applies a sorting on a subset of the columns.
 * Rows that compare equal are then ordered by {@link RowOrder}.
 *
 */
public class SortFilter extends TableFilter implements IValidationProvider {
	/**
	 * One sorting criterion: compares two rows by the value of a single column. A null column
	 * makes every pair compare equal, so the criterion has no effect and the next one decides.
	 */
	public static class ColSorting extends ModelObject implements Comparator<Row> {
		/** Add an optional column. If the column is null, the sorting is not applied */
		private IColumn<? extends Comparable<?>> col;
		/** true --> ascending order, false --> descending order. */
		private boolean ascending;

		/**
		 * The raw cast drops the type argument; the column's kind is not checked here, though the
		 * editor's combo lists only columns whose kind is Comparable.
		 */
		@SuppressWarnings({ "unchecked",  "rawtypes"})
		public ColSorting(IColumn<?> col, boolean ascending) {
			this.col = (IColumn) col;
			this.ascending = ascending;
		}

		static boolean isComparable(IColumn<?> col) {
			return Comparable.class.isAssignableFrom(col.getKind());
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public int compare(Row r1, Row r2) {
			if(col == null) return 0;
			Comparable v1 = col.get(r1);
			Comparable v2 = col.get(r2);
			// Nulls are tested before the direction, so a null value comes first in both
			// directions: values null, 3, 1 sort as null, 1, 3 when ascending and as null, 3, 1
			// when descending.
			if(v1 == null && v2 == null) return 0;
			if(v1 == null) return -1;
			if(v2 == null) return 1;
			if(ascending) return v1.compareTo(v2);
			else return v2.compareTo(v1);
		}

		public IColumn<? extends Comparable<?>> getCol() {
			return col;
		}

		/**
		 * The setters fire a property change but do not clear the owning filter's cached
		 * comparator, so the caller must call reset on the filter afterwards, as the editor does.
		 */
		public void setCol(IColumn<? extends Comparable<?>> col) {
			Object previousCol = this.col;
			this.col = col;
			firePropertyChange("col", previousCol, col);
		}

		public boolean isAscending() {
			return ascending;
		}

		public void setAscending(boolean ascending) {
			Boolean previousAscending = this.ascending;
			this.ascending = ascending;
			firePropertyChange("ascending", previousAscending, ascending);
		}
	}

	public static class Factory implements TableFilter.Factory {
		@Override
		public TableFilter create(IView view) {
			return new SortFilter(view);
		}
	}

	final static String oldSerializedClassName = "eu.zenladex.tables.SortingByColumn";
	final static String serializedClassName = "eu.zenladex.tables.PredicateSortingByColumn";

	/**
	 * The order of the list is the sort priority: the first entry is the primary key.
	 */
	private final List<ColSorting> sorting = Lists.newArrayList();
	/**
	 * Built on the first process call after a reset.
	 */
	private Comparator<Row> compound = null;
	/**
	 * Built on the first dependsOn call after a reset.
	 */
	private ImmutableSet<IColumn<?>> using = null;

	private SortFilter() {
		super();
	}

	public SortFilter(IView view) {
		super(view);
	}

	/**
	 * Each criterion is copied, so later edits to the objects passed in do not reach this filter.
	 */
	public SortFilter(IView view, ColSorting... criteria) {
		super(view);
		for(ColSorting c: criteria) {
			sorting.add(new ColSorting(c.col, c.ascending));
		}
	}

	/**
	 * Entries line up by position with getAscending; criteria with no column give null entries.
	 */
	public IColumn<?>[] getColumns() {
		return sorting.stream().map(s -> s.getCol()).collect(Collectors.toList()).toArray(new IColumn<?>[0]);
	}

	/**
	 * Replaces every criterion with one ascending criterion per given column, in the given order.
	 */
	public void setColumns(IColumn<?>[] columns) {
		ImmutableList<ColSorting> before = ImmutableList.copyOf(sorting);
		sorting.clear();
		for(IColumn<?> col: columns) {
			sorting.add(new ColSorting(col, true));
		}
		reset();
		firePropertyChange("sorting", before, sorting);
	}

	public Boolean[] getAscending() {
		return sorting.stream().map(s -> s.isAscending()).collect(Collectors.toList()).toArray(new Boolean[0]);
	}

	/**
	 * The array is paired by position with the current columns: for columns [A, B] and flags
	 * [false, true], A becomes descending and B ascending. A length mismatch throws before
	 * anything is changed.
	 */
	public void setAscending(Boolean[] ascending) {
		ImmutableList<ColSorting> before = ImmutableList.copyOf(sorting);
		if(ascending.length != sorting.size())
			throw new IllegalArgumentException("The ascending vector is not compatible with the column vector");
		sorting.clear();
		UnmodifiableIterator<ColSorting> iterator = before.iterator();
		for(boolean asc: ascending) {
			if(iterator.hasNext()) {
				sorting.add(new ColSorting(iterator.next().getCol(), asc));
			}
		}
		reset();
		firePropertyChange("sorting", before, sorting);
	}

	@Override
	public void process(List<Row> rows) {
		// RowOrder is appended last, so rows equal on every criterion still get a fixed order:
		// sorting ascending by a column holding 2, 1, 1 puts both 1 rows first, in RowOrder.
		if(compound == null)
			compound = Ordering.compound(Iterables.concat(sorting, ImmutableList.of(RowOrder.singleton)));
		Collections.sort(rows, compound);
	}

	void reset() {
		compound = null;
		using = null;
		// the editor changes the entries in place: the view learns of it here
		firePropertyChange("sorting", null, sorting);
	}

	/**
	 * Returns the live list, not a copy; the editor iterates it and edits its entries in place.
	 */
	List<ColSorting> getSorting() {
		return sorting;
	}

	/**
	 * Neither addSorting nor removeSorting clears the caches, so callers follow them with reset.
	 */
	void addSorting(ColSorting sort) {
		ImmutableList<ColSorting> before = ImmutableList.copyOf(sorting);
		sorting.add(sort);
		firePropertyChange("sorting", before, sorting);
	}

	void removeSorting(ColSorting sort) {
		ImmutableList<ColSorting> before = ImmutableList.copyOf(sorting);
		sorting.remove(sort);
		firePropertyChange("sorting", before, sorting);
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		// Criteria with no column are skipped, so the set holds only columns that actually affect
		// the order.
		if(using == null)
			using = ImmutableSet.copyOf(Iterables.transform(Iterables.filter(sorting, s -> s.col != null), new Function<ColSorting, IColumn<?>>() {
				@Override
				public IColumn<?> apply(ColSorting input) {
					return input.col;
				}}));
		return using;
	}

	@Override
	public String toDescription() {
		return "Sort the table";
	}

	/**
	 * Columns are looked up by name in the target's table, so the copy sorts the target's own
	 * column objects; the direction of each criterion is kept.
	 */
	@Override
	public TableFilter copyPredicate(IView target) {
		SortFilter newPredicate = new SortFilter(target);
		for(ColSorting c: sorting) {
			// Columns are looked up by name in the target's table; a criterion with no column
			// stays without one.
			newPredicate.sorting.add(new ColSorting(c.col == null ? null : target.getTable().getColumn(c.col.getName()), c.ascending));
		}
		return newPredicate;
	}

	/**
	 * The only error condition is an empty criteria list; criteria with no column are not flagged
	 * here.
	 */
	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(
				ValidationStatus.createError(sorting == null || sorting.isEmpty(), this, "The columns list is empty")
				);
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// With no criteria nothing is written, not even the table. The table is otherwise the
		// filter's own; a criterion with no column is written without one.
		if(sorting.isEmpty()) return;
		// The table comes first, then one SORTING section per criterion in priority order, which
		// read relies on to rebuild the same order.
		writer.add("table", getTable());
		for(ColSorting s: sorting) {
			ICmdPacker wr = writer.addSection("SORTING");
			if(s.col != null)
				wr.add("column", s.col.getName());
			wr.add("ascending", s.ascending);
		}
	}

	@Override
	final public void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		// Sections are appended in the order they are read, so the priority written by write is
		// kept; each column name is resolved through the helper.
		for(ICmdUnpacker section: reader.getSections("SORTING")) {
			String colName = section.getPrimitive("column");
			IColumn<?> col = helper.getColumn(colName);
			boolean asc = section.getPrimitive("ascending");
			sorting.add(new ColSorting(col, asc));
		}
	}

}
