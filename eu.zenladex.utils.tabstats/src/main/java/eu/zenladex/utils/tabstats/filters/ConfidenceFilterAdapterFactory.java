/*
 * Supplies a ConfidenceFilterEditor as the IEditable adapter for a ConfidenceFilter, and null for
 * any other adapter type.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class ConfidenceFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		Object ret = null;
		if (adapterType == IEditable.class) {
			// The adaptable object must be a ConfidenceFilter, otherwise the cast throws.
			ret = new ConfidenceFilterEditor((ConfidenceFilter) adaptableObject);
		}
		// Casting null yields null for unsupported types.
		return adapterType.cast(ret);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] {IEditable.class};
	}

}
