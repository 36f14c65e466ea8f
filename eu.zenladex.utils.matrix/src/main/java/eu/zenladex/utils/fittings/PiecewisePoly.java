package eu.zenladex.utils.fittings;

/**PiecewisePoly internal class:
 *<pre>
 * <b>PiecewisePoly </b>is a helper class used to store coefficients in Spline
 * </pre>
 *
 */
class PiecewisePoly {
    /**
     * One row holding the piece boundaries, pieces + 1 values.
     */
    double[][] breaks;
    /**
     * One row per piece, highest power first, in local coordinate x - break.
     */
    double[][] coefs;

    int pieces;
    int order;
    int dim = 1;
}
