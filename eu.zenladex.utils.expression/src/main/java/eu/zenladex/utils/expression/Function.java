/*
 * Base class for named numeric functions with an allowed argument-count range, where a negative
 * maximum means no upper limit. Subclasses implement doEval, and callers go through eval, which
 * checks the argument array against the range and returns NaN after passing the problem to
 * ErrorReport.reportWithStack when it does not fit, so doEval only sees accepted lengths.
 */
package eu.zenladex.utils.expression;

import eu.zenladex.utils.ErrorReport;

public abstract class Function {
    public static final double[] NO_PARAMS = new double[0];

    protected final String name;
    protected final int minParams;
    protected final int maxParams;

    /**
     * Function constructor.
     *
     * @param name
     *            function name
     * @param numParams
     *            fixed number of parameters
     */
    public Function(String name, int numParams) {
        this(name, numParams, numParams);
    }

    /**
     * Function constructor.
     *
     * @param name
     *            function name
     * @param minParams
     *            minimum number of parameters
     * @param maxParams
     *            maximum number of parameters (-1 if no upper limit is needed)
     */
    public Function(String name, int minParams, int maxParams) {
        this.name = name;

        // A negative minimum goes to ErrorReport but is still stored, and construction continues.
        if (minParams < 0) {
            ErrorReport.reportWithStack("Invalid minimum in function " + name + ": " + minParams);
        }

        // A maximum below the minimum goes to ErrorReport and is collapsed to the minimum, so (3,
        // 1) becomes exactly 3 arguments; any negative maximum skips this check.
        if (maxParams >= 0 && maxParams < minParams) {
            ErrorReport.reportWithStack("Invalid number of allowed parameters in funciton " + name + ": " + minParams + ">" + maxParams);
            this.minParams = minParams;
            this.maxParams = minParams;
        } else {
            this.minParams = minParams;
            this.maxParams = maxParams;
        }
    }

    public final String getName() {
        return name;
    }

    public final int getMinParams() {
        return minParams;
    }

    public final int getMaxParams() {
        return maxParams;
    }

    // ============
    // Evaluation
    // ============

    protected abstract double doEval(double[] params);

    public final double eval(double[] params) {
        // A null array stands for no arguments, accepted only when zero arguments are allowed;
        // doEval then receives the shared empty NO_PARAMS.
        if (params == null) {
            if (minParams <= 0) {
                return doEval(NO_PARAMS);
            } else {
                ErrorReport.reportWithStack("Null array");
                return Double.NaN;
            }
        } else {
            if (!checkParams(params.length)) {
                ErrorReport.reportWithStack("Different number of parameters: " + params.length + " instead of [" + minParams + ", " + maxParams + "]");
                return Double.NaN;
            } else {
                return doEval(params);
            }
        }

    }

    public boolean checkParams(int nParams) {
        // With min 1 and max -1, 0 arguments are rejected and 5 pass; with min and max both 2,
        // only 2 passes.
        if (minParams <= nParams && (maxParams < 0 || nParams <= maxParams)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
