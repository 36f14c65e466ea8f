/*
 * Supplies a DecimateFilterEditor as the IEditable adapter for a DecimateFilter, and null for any
 * other requested type.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class DecimateFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IEditable.class) {
			// The adaptable object must be a DecimateFilter, otherwise the cast throws.
			return adapterType.cast(new DecimateFilterEditor((DecimateFilter) adaptableObject));
		}
		else return adapterType.cast(null);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] {IEditable.class};
	}

}
