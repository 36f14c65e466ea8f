/*
 * Keeps only the rows whose row number is in a fixed set, taken from a chosen collection of rows
 * when built. It reads no column, so dependsOn is empty. When written or copied to another view,
 * the set is rebuilt as positions by walking this filter's table and noting the 1-based index of
 * each row it accepts. read loads the stored set back as it is.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;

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

import java.util.Collection;

public class RowFilter extends TablePredicateLocal implements IValidationProvider {

	static final String serializedClassName = "eu.zenladex.utils.tabdata.PredicateRowSelection";
	/**
	 * Row numbers to keep; null until the collection constructor, read or copyPredicate sets them,
	 * which validate reports as an error.
	 */
	private ImmutableSet<Integer> rows;

	private RowFilter() {
	}

	public RowFilter(IView view) {
		super(view);
	}

	public RowFilter(IView view, Collection<Row> rows) {
		super(view);
		Preconditions.checkNotNull(rows, "Cannot filter a null collection of rows");
		// Several rows with the same number collapse to one entry in the set.
		ImmutableSet.Builder<Integer> b = new ImmutableSet.Builder<Integer>();
		for (Row r :rows) {
			b.add(r.getRowNumber());
		}
		this.rows = b.build();
	}

	@Override
	public boolean apply(Row row) {
		// A plain membership test: a set {3, 7} keeps the rows numbered 3 and 7 and no others.
		return rows.contains(row.getRowNumber());
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		return ImmutableSet.of();
	}

	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(
				ValidationStatus.createError(rows == null, this, "row collection is null"));
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// A table read back numbers its rows 1..n, so the selected rows are stored by position.
		writer.add("rows", Ints.toArray(positions()));
	}

	@Override
	protected void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		rows = ImmutableSet.copyOf(Ints.asList(reader.getPrimitive("rows", int[].class)));
	}

	@Override
	public String toDescription() {
		return "The row belongs to a predefined set";
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		RowFilter newPredicate = new RowFilter(target);
		// Set directly, bypassing the constructor that takes rows, since positions are already
		// numbers and not Row objects.
		newPredicate.rows = positions();
		return newPredicate;
	}

	/**
	 * A copied or read table numbers its rows 1..n in this table's order, so each selected row is
	 * kept under its position here.
	 */
	private ImmutableSet<Integer> positions() {
		ImmutableSet.Builder<Integer> b = new ImmutableSet.Builder<Integer>();
		int position = 0;
		// E.g. rows numbered 4, 9 and 12 with the set {9, 12} give positions {2, 3}.
		for (Row r : getTable().getRows()) {
			position++;
			if (apply(r))
				b.add(position);
		}
		return b.build();
	}

}
