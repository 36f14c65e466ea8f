package eu.zenladex.utils;

import eu.zenladex.utils.model.IModelObject;

import java.beans.PropertyChangeListener;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holder for a value that may be null, with Optional and default-value access.
 */
public interface IObjectReferenceNullable <T> extends IModelObject {

    public @Nullable T getValue();
    public Optional<T> getOptional();
    
    /**
     * Get the value or the default value param if it is null.
     * @param defaultValue
     * @return
     */
    public T getOrElse(T defaultValue);
  
    /**
     * Return an immutablie {@link IObjectReferenceNullable} of any class. No model events are issued on this reference.
     * @param <T> the type of the value
     * @return an immutablie {@link IObjectReferenceNullable}
     */
    public static <T> IObjectReferenceNullable<T> immutable(T value) {
        return new IObjectReferenceNullable<T>() {

            @Override
            public @Nullable T getValue() {
                return value;
            }

            @Override
            public Optional<T> getOptional() {
                return Optional.ofNullable(value);
            }

            @Override
            public T getOrElse(T defaultValue) {
                // A null value yields defaultValue, which may itself be null.
                if (value == null) {
                    return defaultValue;
                }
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
