package eu.zenladex.utils.tabdata;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.IObjectWithDependencies;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.tabdata.impl.ViewMask;

import java.beans.Transient;

/**
 * Public interface for a table view.
 * 
 * Definition: View a defined "window" exploration on a table, taking into account only predefined columns and rows, and some specific predicates.
 * 
 *
 */
public interface IView extends IModelObject, IObjectWithDependencies, IValidationProvider {
	// ---------------------------------------------------------------------------
	// Properties
	// ---------------------------------------------------------------------------

	@Transient
	public ITable getTable();

	/**
	 * Name of this view
	 */
	public String getName();


	public ImmutableList<Row> getRows();

	/**
	 * The rows this view excludes, as opposed to getRows.
	 */
	public ImmutableList<Row> getMaskedRows();

	public ImmutableList<IColumn<?>> getColumns();

	/**
	 * Sets the columns used in this view
	 * 
	 * @param newCols
	 *            new columns, must be in the table, must include at least one non
	 *            derived column
	 * @throws IllegalArgumentException if the new collection is not correct
	 */
	public void setColumns(Iterable<IColumn<?>> newCols) throws IllegalArgumentException;

	/**
	 * Sets the predicates to be used in this view; note it is possible to use
	 * predicates which deals with columns not handled by this view
	 * 
	 * @param predicates
	 */
	public void setPredicates(Iterable<? extends TableFilter> predicates);

	public ImmutableList<TableFilter> getPredicates();

	/**
	 * Adds a new predicate to this view
	 * 
	 * @param predicate
	 */
	public void addPredicate(TableFilter predicate);

	/**
	 * Mask describing which rows this view keeps or excludes.
	 */
	public ViewMask getMask();
}
