/*
 * Supplies a ParetoFilterEditor as the IEditable adapter for a ParetoFilter; any other requested
 * type gets null, and IEditable is the only type advertised.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;

import org.eclipse.core.runtime.IAdapterFactory;

public class ParetoFilterAdapterFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == IEditable.class) {
            return adapterType.cast(new ParetoFilterEditor((ParetoFilter) adaptableObject));
        }
        return adapterType.cast(null);
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[]{
                IEditable.class,
        };
    }

}
