/*
 * Adapts a RangeFilter to IEditable by wrapping it in a new RangeFilterEditor; for any other
 * requested type getAdapter returns null, since casting null succeeds.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class RangeFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		Object ret = null;
		if (adapterType == IEditable.class) {
			ret = new RangeFilterEditor((RangeFilter) adaptableObject);
		}
		return adapterType.cast(ret);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IEditable.class };
	}
}
