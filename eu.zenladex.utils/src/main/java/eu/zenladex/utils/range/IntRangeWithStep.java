/*
 * Holds a stepped integer set: min, min + step, min + 2 * step, and so on, up to max inclusive.
 * The constructor requires max >= min and a positive step. ALL_RANGE, spanning every int with step
 * 1, prints as ALL_STRING.
 */
package eu.zenladex.utils.range;

import com.google.common.base.Preconditions;

public class IntRangeWithStep {
    public static final String ALL_STRING = "ALL";

    public static final IntRangeWithStep ALL_RANGE = new IntRangeWithStep(Integer.MIN_VALUE, Integer.MAX_VALUE);
    
    private final int min;
    private final int max;
    private final int step;

    public IntRangeWithStep(final int singleValue) {
        this(singleValue, singleValue);
    }

    public IntRangeWithStep(final int min, final int max) {
        this(min, max, 1);
    }

    public IntRangeWithStep(final int min, final int max, final int step) {
        Preconditions.checkArgument(max >= min);
        Preconditions.checkArgument(step > 0);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean isALL() {
        if (this.min == Integer.MIN_VALUE && this.max == Integer.MAX_VALUE && this.step == 1) {
            return true;
        }
        return false;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    public int getStep() {
        return this.step;
    }

    /**
     * With min 2, step 3 and max 10, the value 8 passes because (8 - 2) % 3 is 0, while 9 leaves 1
     * and fails.
     */
    public boolean contains(final int value) {
        if (value < this.min || value > this.max) {
            return false;
        }
        if ((value - this.min) % this.step != 0) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Output forms: "ALL", a single number, "min-max" for step 1, otherwise "min:step:max",
        // such as "2:3:10".
        if (isALL()) {
            return ALL_STRING;
        }
        if (this.min == this.max) {
            return Integer.toString(this.min);
        }
        if (this.step == 1) {
            return new StringBuilder(Integer.toString(this.min)).append("-").append(Integer.toString(this.max)).toString();
        }
        return new StringBuilder(Integer.toString(this.min)).append(":").append(Integer.toString(this.step)).append(":").append(Integer.toString(this.max)).toString();
    }
}
