/*
 * Inclusive int interval that may run downward, using the same width-sign rules as FloatRange. It
 * has no builder or NaN case, and containment accepts a double value.
 */
package eu.zenladex.utils.range;

/**
 * Integer version of DoubleRange; see DoubleRange for documentation.
 */
public final class IntRange implements Range<Integer> {
	public final int start, end, width;

	public IntRange(final int from, final int to) {
		this.start = from;
		this.end = to;
		this.width = to - from;
	}

	/**
	 * For (5, 2) width is -3, so values from 2 to 5 are accepted, 2.5 included, since the
	 * comparison is done in double.
	 */
	public boolean isContained(final double value) {
		if (this.width > 0) {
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
	public IntRange nonSingular() {
		// A single-value range gains one on each side: (4, 4) becomes (3, 5).
		if (this.width != 0) {
			return this;
		}
		return new IntRange(this.start - 1, this.start + 1);
	}

	@Override
	public IntRange reverse() {
		return new IntRange(this.end, this.start);
	}

	@Override
	public Integer getStart() {
		return this.start;
	}

	@Override
	public Integer getEnd() {
		return this.end;
	}

	@Override
	public IntRange canonical() {
		return this.width > 0 ? this : reverse();
	}

	@Override
	public Integer getMin() {
		return this.width > 0 ? this.start : this.end;
	}

	@Override
	public Integer getMax() {
		return this.width > 0 ? this.end : this.start;
	}

	@Override
	public boolean intersects(final Range<Integer> that) {
		if (getMin() <= that.getMax() && that.getMin() <= getMax()) {
			return true;
		}
		return false;
	}

	public boolean contained(final int v, final int tolerance) {
		final int atolerance = Math.abs(tolerance);
		final int min = v - atolerance;
		final int max = v + atolerance;
		if (getMin() <= max && min <= getMax()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contained(final Integer v, final Integer tolerance) {
		return contained(v.intValue(), tolerance.intValue());
	}

	@Override
	public String toString() {
		return "(" + this.start + ", " + this.end + ")";
	}

	@Override
	public int hashCode() {
		// Combines exactly the two fields that equals compares, so equal ranges hash alike.
		return 31 * this.end + this.start;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match; since the class is final, this behaves like an instanceof check.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IntRange other = (IntRange) obj;
		if (this.start == other.start && this.end == other.end) {
			return true;
		}
		return false;
	}
}
