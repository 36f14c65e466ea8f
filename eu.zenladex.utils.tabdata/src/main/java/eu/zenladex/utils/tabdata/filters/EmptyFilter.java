/*
 * Keeps only rows whose value in one column is non-null, as a row predicate over a view. The
 * column is stored as an object but serialized and copied by name: write stores the name under
 * "col", read resolves it through the unpacker helper, and copyPredicate looks it up again in the
 * target view's table.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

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
import eu.zenladex.utils.tabdata.impl.DelegateColumn;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

public class EmptyFilter extends TablePredicateLocal implements IValidationProvider {

	private IColumn<?> column;

	/**
	 * Rejects a null column and any column that is not a DelegateColumn, so only table-backed
	 * columns can be filtered.
	 */
	public EmptyFilter(IView view, IColumn<?> column) {
		super(view);
		Preconditions.checkNotNull(column, "Cannot filter on a null column");
		Preconditions.checkArgument(column instanceof DelegateColumn,
				"Cannot use custom columns");
		this.column = column;
	}

	@Override
	public boolean apply(Row row) {
		if (row == null)
			return false;
		// Any non-null value passes, including an empty string or zero; only a null row or a null
		// cell fails.
		Object x = column.get(row);
		if (x == null)
			return false;
		return true;
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		final ImmutableSet.Builder<IColumn<?>> b = ImmutableSet.builder();
		b.add(column);
		return b.build();
	}

	@Override
	public Iterable<ValidationStatus> validate() {
		return JavaUtils.notNull(new ValidationStatus[] {
				ValidationStatus.createError(column == null, this,
						"column is null") });
	}

	final static String serializedClassName = "eu.zenladex.tables.PredicateNotEmpty";

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		writer.add("col", column.getName());
	}

	@Override
	public String toDescription() {
		return column.getName() + " not empty";
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// If the target table has no column with this name, the lookup returns null and the
		// constructor's null check throws.
		return new EmptyFilter(target, target.getTable().getColumn(
				column.getName()));
	}

	@Override
	protected void read(ICmdUnpacker reader, TableUnpackerHelper helper)
			throws SerializeException {
		column = helper.getColumn(reader.getPrimitive("col", String.class));
	}

	/**
	 * Leaves column null, so read must set it before apply, write or toDescription is called;
	 * until then validate reports "column is null".
	 */
	@SuppressWarnings("unused")
	private EmptyFilter() {
	}

	public EmptyFilter(IView view) {
		super(view);
	}

}
