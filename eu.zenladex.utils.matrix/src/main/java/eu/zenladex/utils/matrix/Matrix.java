package eu.zenladex.utils.matrix;

import eu.zenladex.utils.NativeLibraries;

import java.util.ArrayList;
import java.util.Vector;

/**<pre>
 *<b>Matrix </b> java calls to nxJVMatrix native library
 *
 * Requires native library 
 * </pre>
 *
 */
public class Matrix {

    static{
        // A failure to load is reported and swallowed, so later native calls fail with
        // UnsatisfiedLinkError.
        try{
            System.loadLibrary("nxJVMatrix");
            NativeLibraries.loaded("nxJVMatrix",Matrix.class) ;
        }
        catch(Error e){
            NativeLibraries.error("nxJVMatrix",Matrix.class,e);
        }
    }

    /** Sort a vector of doubles.
     * @param vv vector of double to sort
     * @return true if worked fine
     */
    public static boolean sort(ArrayList<Double> vv){
        // Unboxes to a primitive array for the native sort and writes the sorted values back in
        // place; a null element throws.
        double[] v = new double[vv.size()];
        for(int i =0; i < vv.size(); i++){
            v[i] = vv.get(i);
        }
        boolean flag = sort(v);
        for(int i = 0; i < vv.size(); i++){
            vv.set(i, v[i]);
        }
        return flag;
    }
    public static boolean sort(Vector<Double> vv){
        double[] v = new double[vv.size()];
        for(int i =0; i < vv.size(); i++){
            v[i] = vv.get(i);
        }
        boolean flag = sort(v);
        for(int i = 0; i < vv.size(); i++){
            vv.set(i, v[i]);
        }

        return flag;
    }
    /** Sort a vector of doubles.
     *  @param v vector of doubles to be sorted (in place) default ascending order
     *  @return true if worked fine
     */
    public static native boolean sort(double [] v);


    /** indirect Sort a vector of doubles.
     * @param v vector of doubles to sort
     * @param index : ordered indices of v elements
     *  @return true if worked fine
     */
    public static native boolean isort(double [] v, int [] index);

    /** order vector of doubles
     * fills order vector with indices of elements in their initial order, then irregular
     *  @param v vector of doubles to sort
     *  @param index vector of integer that will hold the sorting result
     *  @return true if worked fine
     */
    public static native boolean permute(double [] v, int []index);

    /** reverse permute v in place
     * @param vec
     * @param pos
     * @return
     */
    public static native boolean order(double [] vec, int [] pos);

    /** Solve linear system of equations
     *  x be double vector of size n
     *  A be double array of size nxn
     *  b be vector of size n,
     *  Aim is to find x solving Ax=b
     *  @param x vector of doubles, if no error message fills x with solutions of the equation
     *  @param A doubles array nxn
     *  @param b double vector
     *  @return true if worked fine
     */
    public static boolean linSolve(double[]x,double[][]A,double[]b){
        // chek data consistency
        int ln = A.length; // must be a square matrix
        // Checks only the first row length for squareness.
        if(A[0].length != ln) {
            return false;
        }
        if(x.length != ln || b.length != ln) {
            return false;
        }

        // Flattened row by row, the layout the native solver expects.
        double[] AA = new double[ln*ln];
        // we use row major order
        for(int p =0, l = 0; l < ln; l++){
            for (int c = 0; c < ln; c++){
                AA[p++] = A[l][c];
            }
        }
        return linSolve(ln,1,x,AA,b);
    }

    /**Solve multiple system of linear equations
     * X be double 2D array
     * A be double array  n*n, n = A.length
     * b be X like double array
     * aim is to find x solving Ax = b
     * note: A is not given in transposed form
     * 
     * matrices are row major ordered
     * @param x double([n][m]) will contain solutions
     * @param A double([n][n])
     * @param b double([n][m])
     * @return true on sucesss
     */
    public static boolean linSolve(double []x[],double[][] A,double [] b[]){
        // chek data consistency
        int ln = A.length; // must be a square matrix
        // Width taken from x[0]; every row of x and b is assumed to have this width.
        int cl = x[0].length;
        if(A[0].length != ln) {
            return false;
        }
        if(x.length != ln || b.length != ln) {
            return false;
        }
        if(b[0].length != cl) {
            return false;
        }


        double[] AA = new double[ln * ln];
        // we use row major order
        int p = 0;
        for( int l = 0; l < ln; l++){
            for (int c = 0; c < ln; c++){
                AA[p++] = A[l][c];
            }
        }
        // Initial x is passed along too and is overwritten only when the solve succeeds.
        double[] X = new double[ln * cl];
        double[] B = new double[ln * cl];
        p = 0;
        for( int l = 0; l < ln; l++){
            for (int c = 0; c < cl; c++){
                X[p] = x[l][c];
                B[p++] = b[l][c];
            }
        }
        if(linSolve(ln,cl,X,AA,B)){
            p = 0;
            for( int l = 0; l < ln; l++){
                for (int c = 0; c < cl; c++){
                    x[l][c] = X[p++];
                }
            }
            return true;
        } else {
            return false;
        }
    }
    private static native boolean linSolve(int LN, int CL, double []x,double[] A, double []b);
    /** Compute the correlation between two vectors
     * @param vA double vector
     * @param vB double vector
     * @param method string, either "Pearson" or "Spearman" 
     * @return double correlation coefficient
     */
    public static native double correlation (double[]vA,double[] vB,String method);
    /** Compute the correlation between two vectors  using Pearson coefficient
     * @param vA double vector
     * @param vB double vector
     * @return double correlation coefficient
     */
    public double correlation(double[] vA,double[]vB)
    {
        // Instance method, unlike the static overload it delegates to.
        return correlation(vA,vB,"Pearson");
    }

    /** Tab separated string representation of input array
     * @param m double m[][]
     * @return String
     */
    public static String toString(double[][] m){
        String out = "";
        for(double[]row:m){
            // Column count comes from the first row; shorter rows throw and longer ones are cut.
            for(int c = 0; c < m[0].length;c++){
                out += ("\t" + row[c]);
            }
            out += "\n";
        }
        return out;
    }

}
