/*
 * Interpolates points given out of order, linearly and by spline, and checks that spline refuses
 * repeated abscissae.
 */
package eu.zenladex.utils.fittings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import eu.zenladex.utils.matrix.MatrixException;

import org.junit.Test;

/**
 * Linear and spline interpolation on unsorted abscissae.
 */
public class InterpolationTest {

    @Test
    public void interpolatesUnsortedPoints() throws MatrixException {
        double[] x = {3, 1, 5, 2, 4};
        double[] line = {7, 3, 11, 5, 9}; // 2x + 1
        // On y = 2x + 1, 1.5 gives 4 and 4.5 gives 10; 6 lies past the largest x and is expected
        // to continue the line to 13.
        assertArrayEquals(new double[] {4, 10, 13}, Linear.linear(x, line, new double[] {1.5, 4.5, 6}), 1e-12);

        double[] cube = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            cube[i] = x[i] * x[i] * x[i];
        }
        // The spline through five points of x³ is expected to return 4.5³ = 91.125 and 1.5³ =
        // 3.375.
        assertArrayEquals(new double[] {91.125, 3.375}, Spline.spline(x, cube, new double[] {4.5, 1.5}), 1e-9);
        // x must keep its given order after both calls.
        assertArrayEquals(x, new double[] {3, 1, 5, 2, 4}, 0);
    }

    @Test
    public void equalAbscissaeAreRefused() {
        for (double[] x : new double[][] {{2, 2, 2}, {3, 1, 2, 2}}) {
            try {
                Spline.spline(x, x.clone(), new double[] {2.5});
                fail("a repeated abscissa was accepted");
            } catch (MatrixException e) {
                assertEquals("data abscissae should be distinct in nxSpline::spline(...)", e.getErrorMessage());
            }
        }
    }
}
