/*
 * Holds an object that may be null, offers plain, Optional and default-value reads, and fires a
 * "value" property change from setValue on each write, including one made lazily by
 * computeIfAbsent.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

public class ObjectReferenceNullable<T> extends ModelObject implements IObjectReferenceNullable<T> {
    
    private @Nullable T value;
    
    public ObjectReferenceNullable() {
        this.value = null;
    }
    
    public ObjectReferenceNullable(@Nullable T initialValue) {
        this.value = initialValue;
    }
    
    @Deprecated
    public void set(@Nullable T value){
        setValue(value);
    }
    
    public void setValue(@Nullable T value) {
        // Saved first so listeners see the previous value, which may be null.
        Object oldValue = this.value;
        this.value = value;
        firePropertyChange("value", oldValue, value);
    }
    
    @Deprecated
    public Optional<T> get(){
        return getOptional();
    }
    
    @SuppressWarnings({"null", "override"})
    @Override
    public @Nullable T getValue(){
        return this.value;
    }
    
    @Override
    public Optional<T> getOptional(){
        return Optional.ofNullable(this.value);
    }

    @Override
    public T getOrElse(T defaultValue) {
        if(value != null)
            return this.value;
        else
            return defaultValue;
    }

    public T computeIfAbsent(Supplier<T> supplier){
        // The supplier runs only while the value is null; its result is stored and announced, so
        // later calls return it directly. A null result is stored too, and the next call runs the
        // supplier again.
        return getOptional().orElseGet(() -> {
            T ret = supplier.get();
            setValue(ret);
            return ret;
        });
    }


    public boolean isPresent(){
        if(value != null)
            return true;
        return false;
    }

    @Override
    public String toString(){
        return this.value == null ? "null" : this.value.toString();
    }
    
    
}
