package eu.zenladex.utils;

import eu.zenladex.utils.model.IModelObject;

import java.beans.PropertyChangeListener;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Holder for a value that is never null.
 */
public interface IObjectReference <T> extends IModelObject {

    public @NonNull T getValue();

    /**
     * Return an immutablie {@link IObjectReference} of any class. No model events are issued on this reference.
     * @param <T> the type of the value
     * @return an immutablie {@link IObjectReference}
     */
    public static <T> IObjectReference<T> immutable(@NonNull T value) {
        // The value is captured once and never changes. No event is ever fired, so the listener
        // methods ignore their arguments and keep no listeners.
        return new IObjectReference<T>() {

            @Override
            public @NonNull T getValue() {
                return value;
            }

            @Override
            public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            }

            @Override
            public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            }

            @Override
            public void addPropertyChangeListener(PropertyChangeListener listener) {
            }

            @Override
            public void removePropertyChangeListener(PropertyChangeListener listener) {
            }

        };
    }

}
