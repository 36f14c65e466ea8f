/*
 * Keeps one numeric range per numeric column of a view and accepts a row only when every range
 * accepts that column's value. The ranges are created from the view's columns at construction,
 * then kept in step by a listener registered on the table, which adds, removes or resynchronizes
 * entries on column and view events and fires a "ranges" property change. Range bounds can be
 * copied out and back in by column name, or written to and read from command sections named
 * "column". Disposing removes the table listener, and a deletion event for this mask's own view
 * triggers it.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.RangePredicate;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

public class ViewMask extends ModelObject implements Predicate<Row>, IDisposable {
	final static String serializedClassName = "eu.zenladex.tables.ViewMask";

	private final IDisposableChain chain = new IDisposableChain.Impl();

	/**
	 * Only columns whose kind is a Number type get an entry, so test never checks values of other
	 * columns.
	 */
	private final Map<IColumn<? extends Number>, RangePredicate> ranges = Maps.newHashMap();

	private final IView view;

	ViewMask(IView view) {
		this.view = view;
		
		view.getTable().registerListener(tableListener);

		for (IColumn<?> col : view.getColumns()) {
			if (Number.class.isAssignableFrom(col.getKind())) {
				@SuppressWarnings("unchecked")
				IColumn<? extends Number> nCol = (IColumn<? extends Number>) col;
				ranges.put(nCol, new RangePredicate());
			}
		}
	}

	/**
	 * Returns the ranges of this viewMask.
	 * 
	 * @return set of RangePredicate.
	 */
	public ImmutableSet<RangePredicate> getRanges() {
		return ImmutableSet.copyOf(ranges.values());
	}

	/**
	 * Returns the range for the specified column c.
	 * 
	 * @param c column.
	 * @return RangePredicate.
	 */
	public RangePredicate getRange(IColumn<?> c) {
		return ranges.get(c);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.function.Predicate#test(java.lang.Object)
	 */
	@Override
	public boolean test(Row row) {
		// Returns false at the first column whose range rejects its value; with no numeric columns
		// the map is empty and every row passes.
		for (Map.Entry<IColumn<? extends Number>, RangePredicate> e : ranges.entrySet()) {
			IColumn<? extends Number> col = e.getKey();
			RangePredicate range = e.getValue();
			Number val = col.get(row);
			if (!range.test(val))
				return false;
		}
		return true;
	}

	/**
	 * Export the status of this viewMask as a map.
	 * 
	 * @return map.
	 */
	public ImmutableMap<String, RangePredicate> exportStatus() {
		ImmutableMap.Builder<String, RangePredicate> map = ImmutableMap.builder();
		// Keyed by column name rather than column object, so applyStatus can match entries back
		// through the table's getColumn.
		for (Map.Entry<IColumn<? extends Number>, RangePredicate> e : ranges.entrySet())
			// Copies the range.
			map.put(e.getKey().getName(), new RangePredicate(e.getValue()));
		return map.build();
	}

	/**
	 * Apply the status to this viewMask.
	 * 
	 * @param status. status.
	 */
	public void applyStatus(Map<String, RangePredicate> status) {
		for (Map.Entry<String, RangePredicate> e : status.entrySet()) {
			String colName = e.getKey();
			RangePredicate sRange = e.getValue();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			IColumn<? extends Number> col = (IColumn<? extends Number>) view.getTable().getColumn(colName);
			RangePredicate range = ranges.get(col);
			if (range != null) {
				range.setMin(sRange.getMin());
				range.setMax(sRange.getMax());
			}
		}
	}

	/**
	 * Save the mask in a command pack.
	 * 
	 * @param writer.
	 */
	public void save(ICmdPacker writer) {
		for (Map.Entry<IColumn<? extends Number>, RangePredicate> e : ranges.entrySet()) {
			IColumn<? extends Number> col = e.getKey();
			RangePredicate r = e.getValue();
			// One "column" section per range, holding the name, min and max that restore reads
			// back.
			ICmdPacker colWriter = writer.addSection("column");
			colWriter.add("name", col.getName());
			colWriter.add("min", r.getMin());
			colWriter.add("max", r.getMax());
		}
	}

	/**
	 * Restore the mask from a command pack.
	 * 
	 * @param reader.
	 */
	public void restore(ICmdUnpacker reader) {
		for (ICmdUnpacker colReader : reader.getSections("column")) {
			String colName = colReader.getPrimitive("name", String.class);
			IColumn<? extends Number> col = (IColumn<? extends Number>) view.getTable().getColumn(colName);
			RangePredicate range = ranges.get(col);
			// Saved columns that now have no range are skipped, so restore tolerates a changed set
			// of columns.
			if (range == null)
				continue;
			// Negative infinity is the fallback passed for min and positive infinity for max.
			range.setMin(JavaUtils.safeDoubleValue((Number) colReader.getPrimitive("min"), Double.NEGATIVE_INFINITY));
			range.setMax(JavaUtils.safeDoubleValue((Number) colReader.getPrimitive("max"), Double.POSITIVE_INFINITY));
		}
	}

	@Override
	public void dispose() {
		view.getTable().removeListener(tableListener);
		// The listener is removed first, so no table event can reach the mask while the chain is
		// being disposed.
		chain.dispose();
	}

	private final ITableListener tableListener = new ITableListener() {
		@Override
		public void tableUpdated(final ITableListener.ITableUpdate event) {
			switch (event.getType()) {
			case ITableListener.ITableUpdate.COLUMN_ADD:
				// Adds a range for a new column.
				final IColumn<?> col = event.getCol();
				if (Number.class.isAssignableFrom(col.getKind())) {
					// Only numeric columns have a range.
					ImmutableSet<RangePredicate> before = getRanges();
					@SuppressWarnings("unchecked")
					final IColumn<? extends Number> numberCol = (IColumn<? extends Number>) col;
					ranges.put(numberCol, new RangePredicate());
					firePropertyChange("ranges", before, getRanges());
				}
				break;
			case ITableListener.ITableUpdate.COLUMN_DEL:
				// Removes the range if present.
				ImmutableSet<RangePredicate> before = getRanges();
				// Fires even when the removed column had no range, in which case before and after
				// are equal.
				ranges.remove(event.getCol());
				firePropertyChange("ranges", before, getRanges());
				break;
			case ITableListener.ITableUpdate.VIEW_DEL:
				// View deletions carry a view, and only one naming this mask's own view disposes
				// it.
				if (event.getView() != view)
					break;
				ViewMask.this.dispose();
				break;
			case ITableListener.ITableUpdate.VIEW_CHANGE: {
				// Resynchronizes the ranges with the columns of the view.
				ImmutableSet<RangePredicate> before2 = getRanges();
				// A mutable holder, because the forEach lambda below cannot assign to a local
				// variable.
				AtomicBoolean changed = new AtomicBoolean();

				// Drops ranges of columns the view no longer shows; retainAll returns true only
				// when it removed one.
				changed.set(ranges.keySet().retainAll(view.getColumns()));

				// Some cols might be missing, add them to map.
				if (ranges.keySet().size() != view.getColumns().size()) {
					view.getColumns().stream().filter((IColumn<?> column) -> ! ranges.keySet().contains(column))
						.forEach((IColumn<?> column)-> {
							 if (Number.class.isAssignableFrom(column.getKind())) {
								 @SuppressWarnings("unchecked")
								 IColumn<? extends Number> numberColumn =
								     (IColumn<? extends Number>) column;
								 ranges.put(numberColumn, new RangePredicate());
								 changed.set(true);
							 }
						});
				}

				// The event fires only if a range was actually added or removed.
				if (changed.get()) {
					firePropertyChange("ranges", before2, getRanges());
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
