/*
 * Interpolates ordinates over strictly increasing abscissae. spline copies the points into a
 * one-row ordinate matrix and orders them, and compute builds piecewise polynomial coefficients.
 * Two points give a line, three give a single quadratic, and four or more give a cubic spline
 * whose node slopes come from a linear system with not-a-knot ends. make_piecewisePoly packs the
 * coefficients, and eval_piecewisePoly locates each new x among the knots, evaluates it by
 * Horner's rule in local coordinates and restores the caller's order.
 */
package eu.zenladex.utils.fittings;

import eu.zenladex.utils.matrix.Matrix;
import eu.zenladex.utils.matrix.MatrixException;

/**
 *<pre>
 *<b>Spline </b> simple interface into a spline interpolation algorithm
 * </pre>
 *
 */
public class Spline{

    /** Spline interpolation
     * 
     * @param x point x coordinates
     * @param y point y coordinates
     * @param xnew new x coordinates to interpolate y
     * @return new interpolated values
     * @throws MatrixException
     */
    public static double[] spline(double[] x, double[] y, double[] xnew) throws MatrixException{

        if(x.length != y.length){
            throw new MatrixException("X and Y series in spline interpolation must have same length");
        }

        if(x.length < 2){
            throw new MatrixException("at least two data points to evaluate spline interpolation");
        }
        double[] sX = new double[x.length];
        // A single row is used because compute handles several ordinate rows at once; spline
        // returns row 0 of the result.
        double[][] sY = new double[1][x.length];
        int[]index = new int[x.length];

        for(int i = 0; i < x.length; i++){
            sX[i] = x[i];
            sY[0][i] = y[i];
        }
        Matrix.isort(sX, index);
        Matrix.order(sY[0], index);

        return compute(sX, sY, xnew)[0];
    }

    private static double[][]compute(double[] x, double[][] yy,double[] xnew) throws MatrixException{

        // number of data points
        int n = x.length;
        // coherency check: data abscissa are distinct ?
        int sz = 0;
        double[] dx = diff(x);
        // sz stops at the first step that is not positive, so any equal or decreasing neighbouring
        // abscissae raise the exception.
        for(sz = 0; sz < dx.length; sz++) {
            if(dx[sz] <= 0) {
                break;
            }
        }
        if(sz < dx.length) {
            throw new MatrixException("data abscissae should be distinct in nxSpline::spline(...)");
        }
        // coherency check: matching vector dimensions ?
        int yd = yy.length;
        int yn = yy[0].length;
        if(yn != n) {
            throw new MatrixException("abscissa and ordinate vector should be of the same length in nxSpline::spline(...)");
        }
        // compute divided difference
        double[][] divdiff = new double[yd][];  // temporary storage
        for(int i = 0; i < yd; i++){
            divdiff[i] = diff(yy[i]);
            for(int k = 0; k < yn - 1 ; k++) {
                divdiff[i][k] /= dx[k];
            }
        }

        // compute pp
        PiecewisePoly myP=null;  // holds results
        if(n == 2){
            // linear interpolation
            double[][] coeff = new double[yd][yn];
            for(int i = 0; i < yd; i++){
                // The coefficients slope then y[0] describe slope*(x-x[0])+y[0];
                // make_piecewisePoly derives one piece of order 2 from them.
                coeff[i][0] = divdiff[i][0];
                coeff[i][1] = yy[i][0];
            }
            myP = make_piecewisePoly(x, coeff, yd);

        } else if (n == 3){
            // quadratic interpolation
            double[][] coeff = new double[yd][yn];
            for(int i = 0; i < yd; i++){
                coeff[i][0] = divdiff[i][0];
                coeff[i][1] = yy[i][0];
            }
            double[] xx = {x[0], x[2]};
            // Rows of yy are reused as scratch, overwriting ordinates 1 and 2. Highest power
            // first, the coefficients give c2*t^2+c1*t+y0 with t=x-x[0]. Example: x={0,1,2},
            // y={0,1,4} gives slopes 1 and 3, c2=(3-1)/2=1 and c1=1-1*1=0, so t^2.
            for(int i = 0; i < yd; i++){
                yy[i][2] = (divdiff[i][1] - divdiff[i][0])/(x[2] - x[0]);
                yy[i][1] = divdiff[i][0] - yy[i][2]*dx[0];
                coeff[i][2] = yy[i][0];
                coeff[i][1] = yy[i][1];
                coeff[i][0] = yy[i][2];
            }

            myP = make_piecewisePoly(xx, coeff, yd);

        }else{
            // cubic interpolation
            double[][] b = new double[n][yd]; // right hand side
            double[][] s = new double[n][yd]; // will be slope at nodes
            double[][] c = new double[n][n];
            // end conditions
            double x31 = x[2] - x[0];
            double xn = x[n-1] - x[n-3];
            // inner equations
            for(int i = 0; i < yd; i++){
                for(int k = 1; k < n - 1; k++) {
                    int km1 = k - 1;
                    // These are the right-hand sides of the interior equations dx[k]*s[k-1] +
                    // 2(dx[k-1]+dx[k])*s[k] + dx[k-1]*s[k+1] = b[k], which make neighbouring
                    // cubics meet with equal second derivatives.
                    b[k][i] = 3 * ( dx[k]*divdiff[i][km1] + dx[km1]*divdiff[i][k]);
                }
            }
            // more conditions depending upon degree
            // left
            for(int i = 0; i < yd; i++){
                // The first and last rows are not-a-knot conditions, which make the third
                // derivative continuous at x[1] and x[n-2]; x31 and xn are the spans of the two
                // end intervals at each side.
                b[0][i] = ((dx[0] + 2 * x31) * dx[1] * divdiff[i][0] + dx[0] * dx[0] * divdiff[i][1])/x31;
            }
            // right 
            for(int i = 0; i < yd; i++){
                b[n-1][i] =
                        ( dx[n-2]*dx[n-2]*divdiff[i][n-3] + (2 * xn + dx[n-2]) * dx[n-3] * divdiff[i][n-2])/xn;
            }

            c[0][0] = dx[1];
            for(int i = 1 ; i < n - 1; i++) {
                c[i][i] = 2 * (dx[i] + dx[i-1]);
            }
            c[n-1][n-1] = dx[n-3];

            for(int i = 1 ; i < n - 1; i++) {
                c[i][i-1] = dx[i];
            }
            c[n-1][n-2] = xn;

            c[0][1] = x31;
            for(int i = 0 ;i < n - 2; i++) {
                c[i+1][i+2] = dx[i];
            }

            // linSolve fills s with the slope at every node, one column per ordinate row.
            Matrix.linSolve(s,c,b);
            double[][] c3 = new double[n-1][yd];
            double[][] c4 = new double[n-1][yd];

            double[][] coeff = new double[4 * (n-1)][yd];
            for(int j = 0 ;j  < yd ; j++){
                for(int i = 0; i < n-1 ;i++){
                    // On interval i, with t=x-x[i] and interval slope d, the cubic is y[i] +
                    // s[i]*t + c3*t^2 + (c4/dx)*t^3. c4 and c3 make it reach y[i+1] with slope
                    // s[i+1].
                    c4[i][j] = (s[i][j] + s[i+1][j] - 2 * divdiff[j][i])/ dx[i];
                }
            }
            for(int j = 0 ;j  < yd ; j++){
                for(int i = 0; i < n-1 ;i++){
                    c3[i][j] = (divdiff[j][i] - s[i][j])/dx[i] - c4[i][j];
                }
            }

            for(int j = 0 ;j  < yd ; j++){
                // coefficients
                int p = 0;
                for (int i = 0; i < n - 1; i++){ 
                    coeff[p++][j] = c4[i][j]/dx[i];
                }
                for (int i = 0; i < n - 1; i++){ 
                    coeff[p++][j] = c3[i][j];
                }
                for (int i = 0; i < n - 1; i++){ 
                    coeff[p++][j] = s[i][j];
                }
                for (int i = 0; i < n - 1; i++){ 
                    coeff[p++][j] = yy[j][i];
                }
            }

            // reshape reads column-major, so row i becomes [cubic, quadratic, slope, y] of piece
            // i. With n=4, entry p=4 lands at row 4%3=1, column 4/3=1.
            coeff = reshape(coeff, (n-1)*yd, 4);
            myP = make_piecewisePoly(x, coeff, yd);
        }
        // eval interpolation 
        double[][] xx = {xnew};
        return eval_piecewisePoly(myP, xx);

    }
    private static PiecewisePoly make_piecewisePoly(double[] breaks, double[][] coeff, int d){
        int dlk = coeff.length * coeff[0].length;
        int l = breaks.length - 1;
        int k = (int)(Math.floor(dlk/(d*l)+1e-15));

        PiecewisePoly myP = new PiecewisePoly();
        myP.breaks = new double[1][];
        myP.breaks[0] = breaks;
        myP.coefs = reshape(coeff, l, k);
        myP.pieces = l;
        myP.order = k;
        myP.dim = d;

        return myP;
    }
    private static double[][] eval_piecewisePoly(PiecewisePoly myP, double[][] xx) {

        // catch and reshape input (evaluation points)
        int mx = xx.length;
        int nx = xx[0].length;
        int lx = mx * nx;
        double[][] xs = reshape(xx, 1, lx) ; // one-dimensional input anyway

        // sort  xs
        int [] ix = new int[lx];
        // Points are sorted first so that the i-th point met in the merged sort below is xs[0][i].
        Matrix.isort(xs[0], ix);


        // eval polynomials
        // use elementary Horner (nested multiplication)
        // 1) [knots ; xs] and get indices via sort
        double[] toSort = new double[myP.pieces + lx];
        int[] index = new int[myP.pieces +lx];
        int p = 0;
        for(int i = 0 ; i < myP.pieces; i++) {
            toSort[p++] = myP.breaks[0][i]; 
        }
        for(int i = 0 ; i < lx; i++) {
            toSort[p++] = xs[0][i]; 
        }
        Matrix.isort(toSort, index);

        // remove knot indices up to '0'
        p = 0;
        int[] nindex = new int[lx];
        for(int i =0; i < index.length; i++){
            if(index[i] >= myP.pieces){ // no need to include knots
                // p is incremented before the right side is evaluated, so i-p is the number of
                // knots ahead of this point minus one, which is its piece index. Example: with
                // knots {0,1,2}, point 1.5 sorts to i=2 with p=1 and gets piece 1; points before
                // x[0] clamp to piece 0.
                nindex[p++] = Math.max(0,i - p);
            }
        }

        // substract most recent knot
        for(int i = 0; i < xs[0].length;i++) {
            xs[0][i] -= (myP.breaks[0][nindex[i]]); 
        }

        // eval polynoms
        double[] Vn = new double[ nindex.length ];
        for(int i = 0; i < nindex.length; i++) {
            int k = nindex[i];
            Vn[i] = myP.coefs[k][0]; 
        }

        for(int order =1; order < myP.order; order++){
            for(int i = 0; i < xs[0].length ;i++){
                // Horner's rule starting from the highest coefficient; for a cubic this is
                // ((a*t+b)*t+c)*t+d.
                Vn[i] = xs[0][i] * Vn[i] + myP.coefs[nindex[i]][order]; 
            }
        }

        // permute to undo single-dim pp data issue
        double[][] vv = reshape(Vn, myP.dim, lx); 
        for(double[] element : vv){
            // Each row is passed to permute with ix, the index from the first sort, so the values
            // return to the order of xnew.
            Matrix.permute(element, ix);
        }

        // reshape to user-dims
        return reshape( vv, myP.dim*mx, nx);

    }

    /** difference from vals
     * 
     * @param vals
     * @return
     */
    private static double[] diff(double[] vals){
        double[] diff = new double[vals.length - 1];
        for(int i = 1; i < vals.length; i++){
            // Returns the length-1 consecutive differences; for example, {1,4,9} gives {3,5}.
            diff[i-1] = vals[i] - vals[i-1];
        }
        return diff;
    }
    private static double[][] reshape(double[] vals,int l, int k){
        double[][] out = new double[l][k];
        for(int p = 0; p < vals.length; p++){
            // Fills column by column: with l=2, vals[0..3] go to [0][0], [1][0], [0][1], [1][1].
            out[p%l][p/l] = vals[p];
        }
        return out;
    }
    private static double[][] reshape(double[][] vals, int l, int k){
        int mx = vals.length;
        int nx = vals[0].length;
        int lx = mx * nx;
        double[][] out = new double[l][k];

        for(int p = 0; p < lx; p++){
            out[p % l][p/l] = vals[p%mx][p/mx];
        }

        return out;
    }

}
