/*
 * Keeps rows whose value in one column lies between an optional lower and upper bound, both
 * inclusive, comparing as double. A null bound is not checked; with no column or no bound at all
 * every row passes, while a row whose cell is null or not numeric is dropped. The setters fire
 * property-change events named col, min and max. validate reports an unset column and inconsistent
 * bounds through validateRange. write and read store the column by name and the bounds as doubles.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.IModelObject;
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

public class RangeFilter extends TablePredicateLocal implements IValidationProvider {

	/**
	 * Creates a filter with no column or bounds; they are filled in later through the setters.
	 */
	public static class Factory implements TableFilter.Factory {
		@Override
		public TableFilter create(IView view) {
			return new RangeFilter(view);
		}

	}
	static final String serializedClassName = "eu.zenladex.tables.PredicateRange";

	private IColumn<?> column;
	private Number min;
	private Number max;

	private RangeFilter() {
	}

	public RangeFilter(IView target) {
		super(target);
	}

	public RangeFilter(IView target, IColumn<?> column, Number min, Number max) {
		super(target);
		Preconditions.checkNotNull(column, "Cannot filter on a null column");
		// Only DelegateColumn instances pass; any other column type throws
		// IllegalArgumentException.
		Preconditions.checkArgument(column instanceof DelegateColumn, "Cannot use custom columns");
		// At least one bound is required here, though the setters can still clear both later.
		Preconditions.checkArgument(min != null || max != null, "You must specify at least the mimimum or the maximum value");
		this.column = column;
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean apply(Row row) {
		// An incomplete filter lets every row through instead of hiding them all.
		if (column == null) {
			return true;
		}
		if (min == null && max == null) {
			return true;
		}
		Object rowObj = column.get(row);
		if (rowObj == null) {
			return false;
		}

		// convert rowObj as a double
		double value;
		// Numbers are widened to double; anything else is parsed from its string form, e.g. "12.5"
		// gives 12.5, while "abc" becomes NaN and the row is rejected.
		if (rowObj instanceof Number) {
			value = ((Number) rowObj).doubleValue();
		} else {
			try {
				value = Double.valueOf(rowObj.toString());
			} catch (NumberFormatException e) {
				value = Double.NaN;
			}
		}
		if (Double.isNaN(value)) {
			return false;
		}

		// Bounds are inclusive: with min 10 and max 20, the values 10 and 20 pass, 9.99 and 20.01
		// fail.
		if (min != null) {
			if (value < min.doubleValue()) {
				return false;
			}
		}
		if (max != null) {
			if (value > max.doubleValue()) {
				return false;
			}
		}
		return true;
	}

	public IColumn<?> getColumn() {
		return column;
	}

	public void setColumn(IColumn<?> column) {
		IColumn oldColumn = this.column;
		this.column = column;
		// The event is named col, not column, and carries the old and new values; the setters
		// accept null and do no checks.
		firePropertyChange("col", oldColumn, column);
	}

	public Number getMin() {
		return min;
	}

	public void setMin(Number min) {
		Number oldMin = this.min;
		this.min = min;
		firePropertyChange("min", oldMin, min);
	}

	public Number getMax() {
		return max;
	}

	public void setMax(Number max) {
		Number oldMax = this.max;
		this.max = max;
		firePropertyChange("max", oldMax, max);
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		// The filtered column is the only dependency once it is set; before that there is none.
		if (column == null) {
			return ImmutableSet.of();
		} else {
			return ImmutableSet.<IColumn<?>> of(column);
		}
	}

	@Override
	public String toDescription() {
		if (column == null) {
			return "filter not complete";
		}
		// E.g. min 1 and max 5 on a column named Age give "1 < Age < 5"; a missing bound drops its
		// side.
		return (min != null ? (min + " < ") : "") + column.getName() + (max != null ? (" < " + max) : "");
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// the target table is looked up for a column with the same name
		return new RangeFilter(target, target.getTable().getColumn(column.getName()), min, max);
	}

	@Override
	public Iterable<ValidationStatus> validate() {

		// createError takes the failing condition first, and validateRange returns null when the
		// bounds are acceptable; JavaUtils.notNull combines the two results.
		return JavaUtils.notNull(
				ValidationStatus.createError(column == null, this, "The column is not set"),
				validateRange(this, min, max));
	}

	/**
	 * One missing bound is accepted and both missing is only a warning. Min above max is an error
	 * and equal bounds a warning, e.g. min 5, max 5 warns and min 6, max 5 errors.
	 */
	static ValidationStatus validateRange(IModelObject obj, Number min, Number max) {
		if (min == null || max == null) {
			if (min == null && max == null) {
				return ValidationStatus.createWarning(obj, "A mininum value or a maximum value is required");
			} else {
				return null;
			}
		}
		if (min.doubleValue() > max.doubleValue()) {
			return ValidationStatus.createError(obj, "Minimum should be lower than maximum");
		}
		if (min.doubleValue() == max.doubleValue()) {
			return ValidationStatus.createWarning(obj, "Minimum is equal to the maximum");
		}

		return null;
	}

	@Override
	protected void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		// The column is resolved by name through the helper, matching write, which stores
		// column.getName().
		column = helper.getColumn(reader.getPrimitive("col", String.class));
		min = reader.getPrimitive("min");
		max = reader.getPrimitive("max");
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		writer.add("col", column.getName());
		// Bounds are written as doubles whatever their Number type, and an absent bound is not
		// written at all.
		if (min != null) {
			writer.add("min", min.doubleValue());
		}
		if (max != null) {
			writer.add("max", max.doubleValue());
		}
	}
}
