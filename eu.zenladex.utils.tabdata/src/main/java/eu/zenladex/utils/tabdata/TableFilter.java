/*
 * Base for view filters: each filter belongs to one view, reaches its table through that view,
 * prunes a list of rows in place, and reports its dependencies and a text description. A filter
 * can be restored only through a table unpacker helper, which supplies the owning view before the
 * subclass reads its own fields.
 */
package eu.zenladex.utils.tabdata;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.IObjectWithDependencies;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICmdUnpackerHelper;
import eu.zenladex.utils.serialize.ISerializableWithHelper;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.beans.Transient;
import java.util.List;

public abstract class TableFilter extends ModelObject implements IObjectWithDependencies, ISerializableWithHelper {

	/**
	 * Null after the no-argument constructor until deserialization sets it from the helper;
	 * getTable throws a NullPointerException while it is null.
	 */
	private IView view;
	
	protected TableFilter() {
		
	}

	protected TableFilter(IView view) {
		this.view = view;
	}
	
	@Transient
	public final IView getView() {
		return view;
	}
	
	@Transient
	protected ITable getTable() {
		return view.getTable();
	}
	
	/**
	 * Apply this filter to the list of rows, keeping in the list only the rows that pass it
	 * @param rows
	 */
	public abstract void process(List<Row> rows);

	@Override
	public abstract ImmutableSet<?> dependsOn();

	public abstract String toDescription();
	
	public interface Factory {
		public TableFilter create(IView view);
	}
	
	public abstract TableFilter copyPredicate(IView newView);

	// ---------------------------------------------------------------------------
	// Serialization
	// ---------------------------------------------------------------------------

	@Override
	public final void read(ICmdUnpacker reader) throws SerializeException {
		// The plain read is refused because without the helper no view could be attached to the
		// filter.
		ErrorReport.reportAndThrow(new SerializeException("Table predicates need an unpacker helper", SerializeException.REASON.UNKNOWN));
	}

	@Override
	public final void read(ICmdUnpacker reader, ICmdUnpackerHelper helper) throws SerializeException {
		if (helper instanceof TableUnpackerHelper) {
			// The view is assigned before the subclass read runs, so subclass code can already
			// reach the view and its table.
			view = ((TableUnpackerHelper) helper).getView();
			read(reader, (TableUnpackerHelper) helper);
		} else
			ErrorReport.reportAndThrow(new SerializeException("Table Predicates need a Table Unpacker helper", SerializeException.REASON.UNKNOWN));
	}

	protected abstract void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException;

}
