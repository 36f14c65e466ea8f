package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import eu.zenladex.block.project.utils.RecursiveChangeListenerManager;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.model.ModelUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TableUtils;

import java.beans.Transient;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The view on a table is defined by this class so that it will show only
 * selected columns and rows of the original table. The view can have custom
 * predicates to filter rows and can be changed dynamically.
 */
public class View extends ModelObject implements IView {
	/**
	 * Always the concrete Table, never a custom ITable; the constructor rejects anything else so
	 * markAsDirty and notifyListeners can be called on it.
	 */
	private final Table table;

	/**
	 * Columns.
	 */
	private ImmutableList<IColumn<?>> columns;

	/**
	 * Predicates.
	 */
	private final List<TableFilter> predicates = Lists.newArrayList();

	/**
	 * Holds a cache of the filtered rows.
	 */
	private volatile ImmutableList<Row> filteredRows = null;

	/**
	 * To react on predicate changes.
	 */
	protected final RecursiveChangeListenerManager predicateListenerManager = new RecursiveChangeListenerManager(
			new Runnable() {
				@Override
				public void run() {
					// Clears both caches, since the masked rows are derived from the filtered rows
					// and would go stale together.
					clearCaches();
					table.markAsDirty();
					// Listeners are told only after the table is marked dirty, so a listener that
					// re-reads the rows sees the recomputed state.
					table.notifyListeners(TableUpdate.viewChange(View.this));
				}
			}, "Predicate listener on " + JavaUtils.getObjectID(this));

	/**
	 * Created in the constructor with this view, so it is never null once the view exists.
	 */
	private final ViewMask mask;

	/**
	 * Holds a cache of the masked rows.
	 */
	private volatile ImmutableList<Row> maskedRows = null;

	/**
	 * 
	 * Creates a view on a table with the specified column list.
	 * 
	 * @param table
	 *            a table to base the view on.
	 * @param columns
	 *            columns for this view.
	 */
	public View(Table table, String[] columns) {
		// Each name is resolved against the table; whatever getColumn returns for an unknown name
		// goes straight into the column list.
		this(table,
				Arrays.stream(columns).map((String name) -> table.getColumn(name)).collect(Collectors.toList()));
	}

	/**
	 * Create a view on the specified table with all its columns.
	 * 
	 * @param table
	 *            table.
	 */
	public View(ITable table) {
		this(table, table.getColumns());
	}

	private View(ITable table, List<IColumn<?>> cols) {
		// The cast below depends on this check; any other ITable fails with
		// IllegalArgumentException before a field is set.
		Preconditions.checkArgument(table instanceof Table, "Cannot use custom tables");
		this.table = (Table) table;
		columns = ImmutableList.copyOf(cols);
		
		// The mask reads getTable() and getColumns() in its constructor, so table and columns must
		// already be assigned here.
		mask = new ViewMask(this);

		/*
		 *  Holds a listener to the mask object that will also clear the cache when 
		 *  the mask changes.
		 */
		RecursiveChangeListenerManager maskListener = new RecursiveChangeListenerManager(
				() -> {
					// A mask change leaves the filtered rows valid; only the masked cache is
					// dropped.
					this.table.markAsDirty();
					// Under the view's lock, so a masked list being built from the old mask is not kept.
					synchronized (this) {
						ImmutableList<Row> maskedRows = this.maskedRows;
						this.maskedRows = null;
						this.firePropertyChange("maskedRows", maskedRows, null);
					}
				}, "Mask listener on " + JavaUtils.getObjectID(this));
		
		// Nothing else keeps a reference to this manager, so the subscription is the only link
		// from mask changes to cache clearing.
		maskListener.subscribe(mask);
	}

	@Override
	public String getName() {
		return table.getNameOfView(this);
	}

	@Override
	@Transient
	public ITable getTable() {
		return table;
	}

	@Override
	public ImmutableList<IColumn<?>> getColumns() {
		return columns;
	}

	@Override
	public void setColumns(Iterable<IColumn<?>> colsIt) throws NullPointerException, IllegalArgumentException {
		// Copying first means a null element fails with NullPointerException before any state
		// changes.
		ImmutableList<IColumn<?>> cols = ImmutableList.copyOf(colsIt);
		Set<IColumn<?>> set = ImmutableSet.copyOf(cols);
		for (TableFilter p : predicates) {
			// A column used by an active predicate cannot be hidden; the call throws and leaves
			// the current columns untouched.
			for (IColumn<?> u : Iterables.filter(p.dependsOn(), IColumn.class))
				if (!set.contains(u))
					throw new IllegalArgumentException("The view requires column " + u.getName());
		}
		ImmutableList<? extends IColumn<?>> oldColumns = this.columns;
		this.columns = cols;
		this.firePropertyChange("columns", oldColumns, this.columns);
		table.markAsDirty();
		table.notifyListeners(TableUpdate.viewChange(this));
	}

	@Override
	public ImmutableList<TableFilter> getPredicates() {
		return ImmutableList.copyOf(predicates);
	}

	@Override
	public ViewMask getMask() {
		return mask;
	}

	@Override
	public void addPredicate(TableFilter newPredicate) {
		// Goes through setPredicates so the new predicate gets the same column check, subscription
		// and notification as a full replacement.
		setPredicates(Iterables.concat(getPredicates(), ImmutableList.of(newPredicate)));
	}

	@Override
	public void setPredicates(Iterable<? extends TableFilter> newPredicatesIterable) {
		ImmutableList<TableFilter> newPredicates = ImmutableList.copyOf(newPredicatesIterable);
		ImmutableList<TableFilter> before = getPredicates();

		// checks.
		for (TableFilter p : newPredicates) {
			for (IColumn<?> u : Iterables.filter(p.dependsOn(), IColumn.class)) {
				// Checked against the current columns before anything is modified, so a rejected
				// list leaves the old predicates in place.
				Preconditions.checkArgument(columns.contains(u), "The predicate is working on a hidden column");
			}
		}

		// The old set is taken before predicates is cleared; the differences below depend on it.
		final ImmutableSet<? extends TableFilter> oldPredicatesSet = ImmutableSet.copyOf(predicates);
		final ImmutableSet<? extends TableFilter> newPredicatesSet = ImmutableSet.copyOf(newPredicates);
		predicates.clear();
		Iterables.addAll(predicates, newPredicates);

		// A predicate kept in both lists stays subscribed and is not disposed; only those that are
		// truly dropped are.
		for (TableFilter removed : Sets.difference(oldPredicatesSet, newPredicatesSet)) {
			predicateListenerManager.unsubscribe(removed);
			if (removed instanceof IDisposable) {
				((IDisposable) removed).dispose();
			}
		}
		for (TableFilter added : Sets.difference(newPredicatesSet, oldPredicatesSet)) {
			predicateListenerManager.subscribeAndSync(added);
		}

		firePropertyChange("predicates", before, getPredicates());
		// Fires the listener runnable once, which clears the caches and notifies the table even if
		// the list did not change.
		predicateListenerManager.changed();
	}

	/**
	 * Synchronized so that clearing cannot interleave with a recomputation inside getRows or
	 * getMaskedRows.
	 */
	synchronized void clearCaches() {
		// clear caches, if any.
		ImmutableList<Row> filteredRows = this.filteredRows;
		this.filteredRows = null;
		this.firePropertyChange("filteredRows", filteredRows, null);

		// clear masked caches, if any.
		ImmutableList<Row> maskedRows = this.maskedRows;
		this.maskedRows = null;
		this.firePropertyChange("maskedRows", maskedRows, null);
	}

	@Override
	public ImmutableList<Row> getRows() {
		// Double-checked lazy computation. The first check skips the lock once the cache is set;
		// the second avoids computing twice when two callers race. The field is read once into a
		// local, as another thread may clear it.
		ImmutableList<Row> ret = filteredRows;
		if (ret == null) {
			synchronized (this) {
				ret = filteredRows;
				if (ret == null) {
					filteredRows = ret = TableUtils.computeFilters(table.getRows(), predicates);
					this.firePropertyChange("filteredRows", null, ret);
				}
			}
		}
		return ret;
	}
	
	@Override
	public ImmutableList<Row> getMaskedRows() {
		ImmutableList<Row> ret = maskedRows;
		if (ret == null) {
			synchronized (this) {
				ret = maskedRows;
				if (ret == null) {
					// Always built from the filtered rows, so the mask only narrows what the
					// predicates already let through.
					ImmutableList<Row> rows = getRows();
					ViewMask mask = this.mask;

					// The mask is read into a local so the lambda does not capture the field.
					maskedRows = ret = ImmutableList.copyOf(Iterables.filter(rows, row -> mask.test(row)));
					this.firePropertyChange("maskedRows", null, ret);
				}
			}
		}
		return ret;
	}

	@Override
	public Iterable<?> dependsOn() {
		// Predicates are the dependencies reported for cycle detection in validate.
		return Iterables.unmodifiableIterable(predicates);
	}

	@Override
	public Iterable<IValidationProvider.ValidationStatus> validate() {
		Stream<IValidationProvider.ValidationStatus> predicates = getPredicates()
				.stream()
				.flatMap(LambdaUtils.instanceOf(IValidationProvider.class))
				.flatMap(p -> LambdaUtils.unfoldCollections(p.validate()));
		// Each cycle found becomes one error status, reported after the predicates' own statuses.
		Stream<IValidationProvider.ValidationStatus> cycles = ModelUtils
				.checkCircularDependencies(this, TableUtils.TABLE_PRISM_FUNCTION::apply)
				.stream()
				.map(c -> IValidationProvider.ValidationStatus.createError(this, "Cycle: " + c));
		return Stream.concat(predicates, cycles).collect(Collectors.toList());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		List<IColumn<?>> cols = getColumns();
		// Tab-separated dump of the filtered rows, not the masked ones, headed by the row number.
		builder.append("rowId");
		for (IColumn<?> col : cols)
			builder.append("\t").append(col.getName());
		for (Row row : getRows()) {
			builder.append("\n");
			builder.append(row.getRowNumber());
			for (IColumn<?> col : cols)
				builder.append("\t").append(col.get(row));
		}
		return builder.toString();
	}

	protected ITableListener tableListener = (ITableListener.ITableUpdate event) -> {
		switch (event.getType()) {
		case ITableListener.ITableUpdate.COLUMN_ADD: // column added
			// The new column is appended at the end of the view.
			setColumns(Iterables.concat(columns, ImmutableList.of(event.getCol())));
			break;
		case ITableListener.ITableUpdate.COLUMN_DEL: // column removed
			// The predicates on the removed column go with it, as setColumns refuses to hide a
			// column an active predicate depends on.
			if (predicates.stream().anyMatch(p -> Iterables.contains(p.dependsOn(), event.getCol())))
				setPredicates(Iterables.filter(getPredicates(), p -> !Iterables.contains(p.dependsOn(), event.getCol())));
			setColumns(Iterables.filter(columns, (IColumn<?> col) -> isNotEventColumn(event, col)));
			break;
		default:
			break;
		}
	};
	
	private static boolean isNotEventColumn(ITableListener.ITableUpdate update, IColumn c) {
		// Matches by reference, not equals.
		return c != update.getCol();
	}
}
