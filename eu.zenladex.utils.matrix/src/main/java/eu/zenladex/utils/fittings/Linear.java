/*
 * Piecewise linear interpolation: linear checks the series, reorders copies of x and y together,
 * and passes them to compute. compute locates each requested x by binary search and evaluates the
 * straight line of that segment. Values outside the data range follow the first or last segment.
 */
package eu.zenladex.utils.fittings;

import eu.zenladex.utils.matrix.Matrix;
import eu.zenladex.utils.matrix.MatrixException;

/**<pre>
 *<b>Linear </b> simple interface into a linear interpolation algorithm
 *
 * </pre>
 *
 */
public class Linear {

    /** Linear interpolation
     * 
     * @param x point x coordinates
     * @param y point y coordinates
     * @param xnew new x coordinates to interpolate y
     * @return new interpolated values
     * @throws MatrixException
     */
    public static double[] linear(double[] x, double[] y,double[] xnew) throws MatrixException{


        if(x.length != y.length){
            throw new MatrixException("X and Y series in linear interpolation must have same length");
        }

        if(x.length < 2){
            throw new MatrixException("at least two data points to evaluate linear interpolation");
        }
        double[] sX = new double[x.length];
        double[] sY = new double[x.length];
        int[]index = new int[x.length];

        // Copies go to isort and order with one shared index array, so each y stays paired with
        // its x.
        for(int i = 0; i < x.length; i++){
            sX[i] = x[i];
            sY[i] = y[i];
        }
        Matrix.isort(sX, index);
        Matrix.order(sY, index);

        return compute(sX, sY, xnew);
    }

    public static double[] compute(double[] x, double[] y,double[] xx){
        int indx = 0;
        double[] yy = new double[xx.length];
        for(int k = 0; k < xx.length; k++){
            indx = findSafeIndex(x, xx[k]);
            // Example: x={0,1,2}, y={0,10,20}; xx=0.5 gives index 0, slope 10, result 5; xx=3
            // gives index 1, result 10*(3-1)+10=30.
            yy[k] = getCoeff(indx, x, y) * (xx[k]-x[indx]) + y[indx];
        }
        return yy;
    }

    private static int findSafeIndex(double[] xx, double val){
        int indx = findIndex(xx, val, 0, xx.length - 1);
        // findIndex returns -1 below the first point and the last index above the last point;
        // clamping keeps indx+1 valid for getCoeff.
        if(indx + 1 >= xx.length) {
            indx = xx.length - 2;
        }
        if(indx < 0) {
            indx = 0;
        }
        return indx;
    }

    private static int findIndex(double[] xx, double val, int left, int right){
        if(left >= right) {
            return right;
        }
        int middle = (left + right)/2;
        if((xx[middle] <= val) && (xx[middle + 1] > val)){
            return middle;
        } else {
            if(xx[middle] > val){
                return findIndex(xx, val, left, middle - 1);
            } else {
                return findIndex(xx, val, middle + 1, right);
            }
        }
    }
    private static double getCoeff(int indx, double[] x, double[] y){
        return (y[indx + 1] - y[indx])/(x[indx + 1] - x[indx]);
    }

}
