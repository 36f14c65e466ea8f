package eu.zenladex.utils;

import com.google.common.base.Preconditions;

import eu.zenladex.utils.model.ModelObject;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A range for numbers, closed in any of the two extremes.
 */
public final class RangePredicate extends ModelObject implements Predicate<Number> {

	private double min;
	private double max;

	/**
	 * Creates a new (disabled) range predicate.
	 */
	public RangePredicate() {
		this(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	public RangePredicate(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public RangePredicate(@NonNull RangePredicate copy) {
		this(copy.min, copy.max);
	}

	/**
	 * @return true if at least one the extreme is set.
	 */
	public boolean isEnabled() {
		// An extreme set to an infinite value counts as unset, so only finite extremes enable the
		// range.
		if (!Double.isFinite(this.min) && !Double.isFinite(this.max))
			return false;
		else
			return true;
	}

	/**
	 * @return true if neither extremes are set.
	 */
	public boolean isDisabled() {
		return !isEnabled();
	}

	/**
	 * Sets the lower extreme.
	 * @param min the new value (inclusive).
	 * @throws IllegalArgumentException if <code>min</code> isNaN()
	 */
	public void setMin(double min) {
		Preconditions.checkArgument(!Double.isNaN(min));
		// The old value is boxed before the overwrite so the change event carries both old and new
		// values.
		Double d = this.min;
		this.min = min;
		firePropertyChange("min", d, min);
	}

	/**
	 * Returns the lower extreme.
	 * @return the current value (inclusive).
	 */
	public double getMin() {
		return min;
	}

	/**
	 * Sets the upper extreme.
	 * @param max the new value (inclusive)
	 * @throws IllegalArgumentException if <code>max</code> isNaN()
	 */
	public void setMax(double max) {
		Preconditions.checkArgument(!Double.isNaN(max));
		Double d = this.max;
		this.max = max;
		firePropertyChange("max", d, max);
	}

	/**
	 * Returns the upper extreme.
	 * @return the current value (inclusive)
	 */
	public double getMax() {
		return max;
	}

	@Override
	public boolean test(Number val) {
		// The fully open range accepts everything, including null and NaN, which are rejected
		// below as soon as either extreme is set.
		if (min == Double.NEGATIVE_INFINITY && max == Double.POSITIVE_INFINITY) {
			return true;
		}

		if (val == null)
			return false;
		if (Double.isNaN(val.doubleValue()))
			return false;

		final double dVal = val.doubleValue();
		// Both extremes are inclusive, so a value equal to min or max passes.
		if (dVal < min)
			return false;
		if (dVal > max)
			return false;
		else
			return true;
	}

	@Override
	public String toString() {
		if (isDisabled())
			return "anything";

		// The text prints "<" although test treats both extremes as inclusive.
		return (Double.isFinite(this.min) ? this.min + " < " : "") +
		        "x" +
		        (Double.isFinite(this.max) ? " < " + this.max : "");
	}
}
