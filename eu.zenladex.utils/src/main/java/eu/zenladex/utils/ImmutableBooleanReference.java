package eu.zenladex.utils;

import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

/**
 * An immutable implementation of a boolean reference.
 */
public abstract class ImmutableBooleanReference implements Supplier<Boolean>, IBooleanReference {

    /**
     * Always true.
     */
    public static final ImmutableBooleanReference TRUE = new ImmutableBooleanReference() {
        @Override
        public boolean getValue() {
            return true;
        }
    };

    /**
     * Always false.
     */
    public static final ImmutableBooleanReference FALSE = new ImmutableBooleanReference() {
        @Override
        public boolean getValue() {
            return false;
        }
    };

    /**
     * @param base a base reference that has to be tested for null.
     * @return base if non-null, {@link #TRUE} otherwise.
     */
    public static IBooleanReference nullToTrue(final IBooleanReference base) {
        // Null is treated as true, and nullToFalse below treats it as false, so callers can skip
        // their own null checks.
        return (base != null) ? base : TRUE;
    }

    /**
     * @param base a base reference that has to be tested for null.
     * @return base if non-null, {@link #FALSE} otherwise.
     */
    public static IBooleanReference nullToFalse(final IBooleanReference base) {
        return (base != null) ? base : FALSE;
    }

    /**
     * Private constructor.
     */
    private ImmutableBooleanReference() {
    }

    @Override
    public Boolean get() {
        return getValue();
    }

    @Override
    public String toString() {
        return Boolean.toString(getValue());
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

}
