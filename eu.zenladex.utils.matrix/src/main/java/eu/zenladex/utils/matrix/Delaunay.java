package eu.zenladex.utils.matrix;

import eu.zenladex.utils.NativeLibraries;

/**<pre>
 *<b>Delaunay </b> simple wrapper for delaunay triangulation
 * Note: it is strictly impossible to triangulate user points that are (almost) aligned
 * </pre>
 */
public class Delaunay {

    static {
        // A failure to load is reported and swallowed, so later native calls fail with
        // UnsatisfiedLinkError.
        try{
            System.loadLibrary("nxJVMatrix");
            NativeLibraries.loaded("nxJVMatrix",Delaunay.class) ;
        }
        catch(Error e){
            NativeLibraries.error("nxJVMatrix",Delaunay.class,e);
        }
    }

    /**
     * Maps the native status codes 1 to 5; any other code is NONE.
     */
    public enum STATUS{
        /** not done*/
        NONE,
        /**done */
        DONE ,
        /** no points*/
        NO_POINTS,
        /** found duplicates*/
        DUPLICATED_POINTS,
        /** some points are aligned*/
        SINGULAR,
        /** memory allocation error*/
        OUT_OF_MEMORY
    } ;

    /* holds points */
    private double [] px ; private double [] py ;

    /* triangles of indices */
    private int[][] tria ;

    private STATUS sts ;

    /** constructor
     * points coordinates must be given as vector 
     * @param x
     * @param y
     */
    public Delaunay(double [] x, double [] y)
    {
        _init(x,y,x.length);
    }

    /**
     * Only the first min(len, x.length, y.length) points are used.
     */
    public Delaunay(final double [] x, final double [] y,int len)
    {
        _init(x,y,len);
    }
    public STATUS getStatus(){return sts; }
    /** triangulate data points
     * 
     * @return vector of triplets of indices with respect to user point data
     */
    public int[][] compute(){
        // The native result is a flat list, three vertex indices per triangle; a trailing partial
        // triple is dropped.
        int[]raw = _compute();
        tria = new int[raw.length/3][3];
        for(int i = 0, p = 0; i < tria.length; p+= 3, i++){
            tria[i][0] = raw[p]; 
            tria[i][1] = raw[p+1]; 
            tria[i][2] = raw[p+2]; 
        }

        return tria;
    }

    private native int[] triangulate(double[]x,double[]y);

    /**
     * @param s status code
     */
    private void setStatus(int s)
    {
        switch(s)
        {
        case 1 : sts=STATUS.DONE ; break ;
        case 2 : sts=STATUS.NO_POINTS ; break ;
        case 3 : sts=STATUS.DUPLICATED_POINTS ; break ;
        case 4 : sts=STATUS.SINGULAR ; break ;
        case 5 : sts=STATUS.OUT_OF_MEMORY ; break ;
        default : sts=STATUS.NONE ;
        }
    }

    private int[] _compute()
    {
        return triangulate(px,py);
    }

    private void _init(double [] x, double []y, int sz)
    {
        sz = Math.min(Math.min(y.length,x.length), sz);
        // Points are copied, so later changes to the caller's arrays do not affect the
        // triangulation.
        px = new double[sz];py = new double[sz];
        for(int i = 0 ; i < sz ; i++) {
            px[i] = x[i]; py[i] = y[i];
        }
        sts = STATUS.NONE;
    }

}
