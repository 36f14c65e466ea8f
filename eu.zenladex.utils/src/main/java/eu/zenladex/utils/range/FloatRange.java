/*
 * Inclusive float interval whose start may be above its end; the sign of width = end - start gives
 * the direction. getMin, getMax, canonical and containment checks all choose their bounds by that
 * sign. The Builder starts at +infinity and -infinity and narrows with each non-NaN value. So a
 * builder that saw nothing has min > max, which build() turns into null and the iterable
 * constructor into IllegalStateException.
 */
package eu.zenladex.utils.range;

/**
 * See DoubleRange for documentation: code is exactly the same.
 */
public final class FloatRange implements Range<Float> {

	public final float start, end, width;

	public FloatRange(final float from, final float to) {
		this.start = from;
		this.end = to;
		this.width = to - from;
	}

	public FloatRange(final Iterable<FloatRange> range) {
		final FloatRange.Builder builder = new FloatRange.Builder();
		for (final FloatRange r : range) {
			builder.process(r.start);
			builder.process(r.end);
		}
		if (builder.getMin() > builder.getMax()) {
			throw new IllegalStateException();
		}
		this.start = builder.getMin();
		this.end = builder.getMax();
		this.width = this.end - this.start;
	}

	/**
	 * A NaN value is never inside. For (5, 2) width is -3, so the second branch tests 2 <= value
	 * <= 5.
	 */
	public boolean isContained(final float value) {
		if (Float.isNaN(value)) {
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

	@Override
	public FloatRange nonSingular() {
		// A zero-width range is widened around start by 0.5 when start is 0, else by 1 % of its
		// magnitude. (0, 0) becomes (-0.5, 0.5), and (-200, -200) gets delta 2 and becomes (-202,
		// -198).
		if (this.width != 0.f) {
			return this;
		}
		final float delta;
		if (this.start == 0.f) {
			delta = 0.5f;
		} else if (this.start < 0.f) {
			delta = -this.start / 100;
		} else {
			delta = this.start / 100;
		}
		return new FloatRange(this.start - delta, this.start + delta);
	}

	@Override
	public FloatRange reverse() {
		return new FloatRange(this.end, this.start);
	}

	@Override
	public Float getStart() {
		return this.start;
	}

	@Override
	public Float getEnd() {
		return this.end;
	}

	@Override
	public FloatRange canonical() {
		// With width 0 this reverses into a range with the same bounds, so equals still holds.
		return this.width > 0 ? this : reverse();
	}

	@Override
	public Float getMin() {
		return this.width > 0 ? this.start : this.end;
	}

	@Override
	public Float getMax() {
		return this.width > 0 ? this.end : this.start;
	}

	@Override
	public boolean intersects(final Range<Float> that) {
		if (getMin() <= that.getMax() && that.getMin() <= getMax()) {
			return true;
		}
		return false;
	}

	/**
	 * True when [v - |tolerance|, v + |tolerance|] touches the range. For (1, 3), v = 4 and
	 * tolerance -1 give [3, 5], which meets 3.
	 */
	public boolean contained(final float v, final float tolerance) {
		final float atolerance = Math.abs(tolerance);
		final float min = v - atolerance;
		final float max = v + atolerance;
		if (getMin() <= max && min <= getMax()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contained(final Float v, final Float tolerance) {
		return contained(v.floatValue(), tolerance.floatValue());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the bit patterns that equals compares, so 0.0f and -0.0f differ, while two NaN
		// bounds compare equal.
		result = prime * result + Float.floatToIntBits(this.end);
		result = prime * result + Float.floatToIntBits(this.start);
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
		if (!(obj instanceof FloatRange)) {
			return false;
		}
		final FloatRange other = (FloatRange) obj;
		if (Float.floatToIntBits(this.end) != Float.floatToIntBits(other.end)) {
			return false;
		}
		if (Float.floatToIntBits(this.start) != Float.floatToIntBits(other.start)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "(" + this.start + ", " + this.end + ")";
	}

	public static final class Builder {

		private float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;

		public final void process(final float value) {
			if (Float.isNaN(value)) {
				return;
			}
			if (value < this.min) {
				this.min = value;
			}
			if (value > this.max) {
				this.max = value;
			}
		}

		public FloatRange build() {
			if (this.min > this.max) {
				return null;
			} else {
				return new FloatRange(this.min, this.max);
			}
		}

		public float getMin() {
			return this.min;
		}

		public float getMax() {
			return this.max;
		}
	}
}
