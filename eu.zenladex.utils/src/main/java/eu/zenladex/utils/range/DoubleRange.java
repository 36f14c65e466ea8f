package eu.zenladex.utils.range;

import eu.zenladex.utils.NumberUtils;

/**
 * A double based range which is inclusive. The constructor initializes a new range from start to end or from an iterable of ranges.
 * <p>
 * The range is simple and robust: may it go from high to low, one can process min/max/start/end and width.
 * <p>
 * To compute the range spanning several values, use a builder.
 * <p>
 * {@link Double#NaN NaN} values are never contained.
 * <p>
 * Equals methods and hashCode methods are implemented. Immutable.
 */
public final class DoubleRange implements Range<Double> {

	public final double start, end, width;

	/**
	 * Initialize a range from start to end value.
	 */
	public DoubleRange(final double from, final double to) {
		this.start = from;
		this.end = to;
		// The width is signed. A negative width marks a descending range, and every min/max choice
		// below depends on that sign.
		this.width = to - from;
	}

	/**
	 * Initialize a range spanning all the given ranges.
	 */
	public DoubleRange(final Iterable<DoubleRange> range) {
		final DoubleRange.Builder builder = new DoubleRange.Builder();
		for (final DoubleRange r : range) {
			builder.process(r.start);
			builder.process(r.end);
		}
		// If no value was processed, for example with an empty iterable or only NaN bounds, min
		// stays +infinity and max stays -infinity, and the constructor throws.
		if (builder.getMin() > builder.getMax()) {
			throw new IllegalStateException();
		}
		this.start = builder.getMin();
		this.end = builder.getMax();
		this.width = this.end - this.start;
	}

	public boolean isContained(final double value) {
		// The doc and the float version state that NaN is never contained.
		if (NumberUtils.isNotValid(value)) {
			return false;
		} else if (this.width > 0) {
			if (this.start <= value && value <= this.end) {
				return true;
			}
			return false;
		} else {
			if (this.end <= value && value <= this.start) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Ensures that range is not null size by increasing or decreasing the bounds (by 0.5 for a 0 bound and by 1 % for other bounds) if needed.
	 */
	@Override
	public DoubleRange nonSingular() {
		// With a single value x, delta is 1% of |x|, so 200 becomes (198, 202) and -200 becomes
		// (-198, -202). Zero becomes (-0.5, 0.5). For a negative x the result is descending.
		if (this.width != 0.) {
			return this;
		}
		final double delta;
		if (this.start == 0.) {
			delta = 0.5;
		} else if (this.start < 0.) {
			delta = -this.start / 100;
		} else {
			delta = this.start / 100;
		}
		return new DoubleRange(this.start - delta, this.start + delta);
	}

	/**
	 * Reverses the start and end of this range.
	 */
	@Override
	public DoubleRange reverse() {
		return new DoubleRange(this.end, this.start);
	}

	@Override
	public Double getStart() {
		return this.start;
	}

	@Override
	public Double getEnd() {
		return this.end;
	}

	/**
	 * Reverses the range if needed so that the width is positive.
	 */
	@Override
	public DoubleRange canonical() {
		// A zero-width range is "reversed" as well, which gives an equal range.
		return this.width > 0 ? this : reverse();
	}

	@Override
	public Double getMin() {
		return this.width > 0 ? this.start : this.end;
	}

	@Override
	public Double getMax() {
		return this.width > 0 ? this.end : this.start;
	}

	@Override
	public boolean intersects(final Range<Double> that) {
		if (getMin() <= that.getMax() && that.getMin() <= getMax()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the value is contained in the tolerance interval around range interval.
	 */
	public boolean contained(final double v, final double tolerance) {
		// The value is widened to an interval of ±|tolerance| and tested for overlap. For example,
		// 10.5 with tolerance 1 overlaps (0, 10).
		final double atolerance = Math.abs(tolerance);
		final double min = v - atolerance;
		final double max = v + atolerance;
		if (getMin() <= max && min <= getMax()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contained(final Double v, final Double tolerance) {
		return contained(v.doubleValue(), tolerance.doubleValue());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// The end and start bits are mixed in the same order that equals compares them. Comparing
		// bits makes NaN equal to itself and 0.0 different from -0.0.
		temp = Double.doubleToLongBits(this.end);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.start);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DoubleRange)) {
			return false;
		}
		final DoubleRange other = (DoubleRange) obj;
		if (Double.doubleToLongBits(this.end) != Double.doubleToLongBits(other.end)) {
			return false;
		}
		if (Double.doubleToLongBits(this.start) != Double.doubleToLongBits(other.start)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "(" + this.start + ", " + this.end + ")";
	}

	public static final class Builder {

		/**
		 * With an infinite min and -infinite max, the first real value sets both bounds. As long
		 * as min > max, no value has been seen.
		 */
		private double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;

		public final void process(final double value) {
			if (Double.isNaN(value)) {
				return;
			}
			if (value < this.min) {
				this.min = value;
			}
			if (value > this.max) {
				this.max = value;
			}
		}

		public DoubleRange build() {
			// Returns null when only NaN values, or no values at all, were processed.
			if (this.min > this.max) {
				return null;
			} else {
				return new DoubleRange(this.min, this.max);
			}
		}

		public double getMin() {
			return this.min;
		}

		public double getMax() {
			return this.max;
		}
	}
}
