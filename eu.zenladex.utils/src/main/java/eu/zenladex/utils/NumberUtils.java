/*
 * Flags floating-point values that are NaN or infinite; a null argument fails on unboxing with a
 * NullPointerException.
 */
package eu.zenladex.utils;

public class NumberUtils {
    
    private NumberUtils() {}
    
    public static boolean isNotValid(final Double v) {
        if (Double.isNaN(v)) return true;
        if (Double.isInfinite(v)) return true;
        return false;
    }
    
   public static boolean isNotValid(final Float v) {
        if (Float.isNaN(v)) return true;
        if (Float.isInfinite(v)) return true;
        return false;
    }
    
}
