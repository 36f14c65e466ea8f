/*
 * Exercises Matrix's static helpers: sorting in place, sorting with an index and applying that
 * index, solving a linear system, and correlation.
 */
package eu.zenladex.utils.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Matrix helpers of the native library.
 */
public class MatrixTest {

    @Test
    public void sortsSolvesAndCorrelates() {
        ArrayList<Double> list = new ArrayList<>(Arrays.asList(2.0, -1.0, 0.5));
        assertTrue(Matrix.sort(list));
        assertEquals(Arrays.asList(-1.0, 0.5, 2.0), list);

        double[] v = {3, 1, 2};
        double[] w = {30, 10, 20};
        int[] index = new int[3];
        assertTrue(Matrix.isort(v, index));
        assertArrayEquals(new double[] {1, 2, 3}, v, 0);
        // index[k] is where the k-th smallest value stood: 1 at position 1, 2 at position 2, 3 at
        // position 0.
        assertArrayEquals(new int[] {1, 2, 0}, index);
        assertTrue(Matrix.order(w, index));
        assertArrayEquals(new double[] {10, 20, 30}, w, 0);
        // permute undoes order, returning w to its first layout.
        assertTrue(Matrix.permute(w, index));
        assertArrayEquals(new double[] {30, 10, 20}, w, 0);

        double[] x = new double[2];
        assertTrue(Matrix.linSolve(x, new double[][] {{2, 1}, {1, 3}}, new double[] {3, 5}));
        assertArrayEquals(new double[] {0.8, 1.4}, x, 1e-12);
        // The second row is twice the first, so the system is singular: the call returns false and
        // leaves x as it was.
        assertFalse(Matrix.linSolve(x, new double[][] {{1, 2}, {2, 4}}, new double[] {1, 1}));
        assertArrayEquals(new double[] {0.8, 1.4}, x, 1e-12);

        double[] a = {1, 2, 3};
        double[] b = {1, 3, 20};
        // About the means 2 and 8, the products of the deviations sum to 19 and the squared
        // deviations to 2 and 218.
        assertEquals(19 / Math.sqrt(2 * 218), Matrix.correlation(a, b, "Pearson"), 1e-12);
        assertEquals(1, Matrix.correlation(a, b, "Spearman"), 1e-12);
    }
}
