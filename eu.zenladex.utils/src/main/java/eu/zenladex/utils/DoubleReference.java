/*
 * Holds a mutable double and exposes it as boxed and primitive suppliers and consumers; all reads
 * go through getValue, and every write after construction goes through setValue, which fires a
 * "value" property-change event.
 */
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

public class DoubleReference extends ModelObject
		implements 
		Supplier<Double>, Consumer<Double>,
		DoubleSupplier, DoubleConsumer {
	private double value;

	public DoubleReference(double initialValue) {
		this.value = initialValue;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		Double oldValue = this.value;
		this.value = value;
		firePropertyChange("value", oldValue, Double.valueOf(value));
	}

	@Override
	public double getAsDouble() {
		return getValue();
	}

	@Override
	public Double get() {
		return getValue();
	}

	@Override
	public void accept(Double t) {
		// A null Double is skipped and the value is left unchanged; the primitive accept below has
		// no such case.
		if (t != null) {
			this.setValue(t);
		}
	}

	@Override
	public void accept(double value) {
		setValue(value);
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
