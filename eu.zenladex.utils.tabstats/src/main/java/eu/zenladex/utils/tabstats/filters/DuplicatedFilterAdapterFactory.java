/*
 * Adapts a DuplicatedFilter to IEditable by wrapping it in a DuplicatedFilterEditor; any other
 * requested adapter type yields null.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class DuplicatedFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IEditable.class) {
			return adapterType.cast(new DuplicatedFilterEditor((DuplicatedFilter)adaptableObject));
		}
		// Casting null succeeds for any type, so this simply returns null.
		return adapterType.cast(null);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] {
				IEditable.class
		};
	}

}
