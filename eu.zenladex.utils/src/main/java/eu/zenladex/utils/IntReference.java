/*
 * Holds a mutable int that can be read and written through the standard functional supplier and
 * consumer interfaces; all writes funnel into setValue, which fires a "value" property change.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

public class IntReference extends ModelObject implements Supplier<Integer>, Consumer<Integer>, IntSupplier, IntConsumer {
    private int value;

    public IntReference(int initialValue) {
        value = initialValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Captured before the assignment so the event reports the prior number, e.g. 5 then
        // setValue(8) reports 5 to 8.
        Integer oldValue = this.value;
        this.value = value;
        firePropertyChange("value", oldValue, Integer.valueOf(value));
    }

    public void add(int delta) {
        // Int addition wraps past Integer.MAX_VALUE.
        setValue(getValue() + delta);
    }

    public void increment() {
        add(1);
    }

    public void decrement() {
        add(-1);
    }

    @Override
    public int getAsInt() {
        return getValue();
    }

    @Override
    public Integer get() {
        return getValue();
    }

    @Deprecated
    public void set(int value) {
        setValue(value);
    }

    @Override
    public void accept(Integer t) {
        // Null is ignored rather than unboxed, so nothing changes and no event fires.
        if (t != null) {
            setValue(t);
        }
    }

    @Override
    public void accept(int value) {
        setValue(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
