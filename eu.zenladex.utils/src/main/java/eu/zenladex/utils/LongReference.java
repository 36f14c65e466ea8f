/*
 * Holds a mutable long exposed through supplier and consumer interfaces; every write, including
 * add, increment and decrement, passes through setValue to fire a "value" property change.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public class LongReference extends ModelObject implements Supplier<Long>, Consumer<Long>, LongSupplier, LongConsumer{
    private long value;

    public LongReference(long initialValue) {
        value = initialValue;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Boxed before the write so listeners get the old value, e.g. 10 then add(-3) reports 10
        // to 7.
        Long oldValue = this.value;
        this.value = value;
        firePropertyChange("value", oldValue, Long.valueOf(value));
    }

    public void add(long delta) {
        setValue(getValue() + delta);
    }

    public void increment() {
        add(1);
    }

    public void decrement() {
        add(-1);
    }

    @Override
    public long getAsLong() {
        return getValue();
    }

    @Override
    public Long get() {
        return getValue();
    }

    @Override
    public void accept(Long t) {
        // A null Long leaves the value unchanged and fires nothing.
        if (t != null) {
            setValue(t);
        }
    }

    @Override
    public void accept(long value) {
        setValue(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
