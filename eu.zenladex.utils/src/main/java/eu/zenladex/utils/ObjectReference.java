/*
 * Holds an object declared non-null and announces each replacement as a "value" property change.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import org.eclipse.jdt.annotation.NonNull;

public class ObjectReference<T> extends ModelObject implements IObjectReference<T> {
    private @NonNull T value;

    public ObjectReference(@NonNull T initialValue) {
        value = initialValue;
    }

    public void setValue(@NonNull T value) {
        // Kept before overwriting so the event carries both the old and the new object.
        Object oldValue = this.value;
        this.value = value;
        firePropertyChange("value", oldValue, value);
    }

    @Override
    public @NonNull T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Delegates to the held object's own text.
        return value.toString();
    }
}
