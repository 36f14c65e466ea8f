/*
 * Triangulates the corners and centre of the unit square, then a set with a repeated point, and
 * checks the status each run leaves.
 */
package eu.zenladex.utils.matrix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Delaunay triangulation and its status.
 */
public class DelaunayTest {

    @Test
    public void triangulatesAndReportsDuplicates() {
        Delaunay square = new Delaunay(new double[] {0, 1, 1, 0, 0.5}, new double[] {0, 0, 1, 1, 0.5});
        int[][] triangles = square.compute();
        assertEquals(Delaunay.STATUS.DONE, square.getStatus());
        assertEquals(4, triangles.length);
        for (int[] t : triangles) {
            // After sorting, t[2] is the highest index in the triangle.
            Arrays.sort(t);
            assertEquals(4, t[2]); // every triangle joins two corners to the centre
        }

        // Points 1 and 3 are both (1, 0), so no triangles come back.
        Delaunay twice = new Delaunay(new double[] {0, 1, 0, 1}, new double[] {0, 0, 1, 0});
        assertEquals(0, twice.compute().length);
        assertEquals(Delaunay.STATUS.DUPLICATED_POINTS, twice.getStatus());
    }
}
