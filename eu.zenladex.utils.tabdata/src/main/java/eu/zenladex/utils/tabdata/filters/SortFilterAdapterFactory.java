/*
 * Adapts a SortFilter to IEditable by wrapping it in a new SortFilterEditor on each request; any
 * other adapter type yields null.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class SortFilterAdapterFactory implements IAdapterFactory {
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		Object ret = null;
		if(adapterType == IEditable.class) {
			ret = new SortFilterEditor((SortFilter) adaptableObject);
		}
		return adapterType.cast(ret);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IEditable.class };
	}
}
