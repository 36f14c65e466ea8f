/*
 * Supplies an ExpressionFilterEditor as the IEditable adapter for an ExpressionFilter; for any
 * other adapter type it returns null.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class ExpressionFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		Object ret = null;
		if (adapterType == IEditable.class) {
			ret = new ExpressionFilterEditor(
					(ExpressionFilter) adaptableObject);
		}
		return adapterType.cast(ret);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IEditable.class };
	}

}
