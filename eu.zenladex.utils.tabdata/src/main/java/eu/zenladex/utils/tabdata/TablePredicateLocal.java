package eu.zenladex.utils.tabdata;

import eu.zenladex.utils.serialize.ISerializableWithHelper;

import java.util.Iterator;
import java.util.List;

public abstract class TablePredicateLocal extends TableFilter implements ISerializableWithHelper {

	protected TablePredicateLocal() {
	}

	protected TablePredicateLocal(IView view) {
		super(view);
	}

	@Override
	public void process(List<Row> rows) {
		// Filters the list in place through the iterator, so the list passed in must support
		// remove.
		Iterator<Row> it = rows.iterator();
		while(it.hasNext()) {
			Row row = it.next();
			if(!apply(row))
				it.remove();
		}
	}
	
	/**
	 * Apply this predicate to the given row 
	 * @param row
	 * @return whether it is to be kept
	 */
	public abstract boolean apply(Row row);
	
}
