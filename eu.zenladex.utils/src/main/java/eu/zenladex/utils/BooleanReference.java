/*
 * Holds a mutable boolean and exposes it both directly and as a Supplier and Consumer of Boolean;
 * after construction, every write goes through setValue, which fires a "value" property-change
 * event carrying the old and new values.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class BooleanReference extends ModelObject
		implements Supplier<Boolean>, Consumer<Boolean>, IBooleanReference {
	private boolean value;

	public BooleanReference() {
		this(false);
	}

	public BooleanReference(boolean initialValue) {
		this.value = initialValue;
	}

	@Override
	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		Boolean oldValue = this.value;
		this.value = value;
		firePropertyChange("value", oldValue, Boolean.valueOf(value));
	}

	@Override
	public Boolean get() {
		return getValue();
	}

	/**
	 * Use {@link #setValue(boolean)} instead
	 */
	@Deprecated
	public void set(boolean value) {
		setValue(value);
	}

	@Override
	public void accept(Boolean t) {
		// A null Boolean is ignored, so the held value stays as it was instead of failing when
		// unboxed.
		if (t != null) {
			this.setValue(t);
		}
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
