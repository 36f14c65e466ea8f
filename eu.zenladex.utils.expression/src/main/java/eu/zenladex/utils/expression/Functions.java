/*
 * Supplies ready-made Function instances for arithmetic, random, trigonometric and exponential
 * math, grouped into immutable lists that can be passed to Expression as its function set. Each
 * instance fixes its arity in the constructor, so calls through Function.eval arrive with a
 * checked argument count and doEval bodies index params directly. Most delegate to java.lang.Math,
 * and each random function owns its own Random. ALL is a lazy concatenation yielding BASE, then
 * TRIGONOMETRIC, then EXPONENTIAL.
 */
package eu.zenladex.utils.expression;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.ErrorReport;

import java.util.Random;

public class Functions {
    /**
     * Private, so the class only serves as a holder of its constants.
     */
    private Functions() {
        // no instances
    }
    // ===============
    // Base Functions
    // ===============

    public static final Function MIN = new Function("min", 1, -1) {
        @Override
        protected double doEval(double[] params) {
            // The minimum of one argument guarantees params[0]; NaN never compares smaller, so
            // min(NaN, 1) is NaN while min(1, NaN) is 1.
            double min = params[0];
            for (int i = 1; i < params.length; i++) {
                if (params[i] < min) {
                    min = params[i];
                }
            }
            return min;
        }
    };
    public static final Function MAX = new Function("max", 1, -1) {
        @Override
        protected double doEval(double[] params) {
            // Same scan as min: max(3, 7, 5) starts at 3, takes 7, then skips 5.
            double max = params[0];
            for (int i = 1; i < params.length; i++) {
                if (params[i] > max) {
                    max = params[i];
                }
            }
            return max;
        }
    };
    public static final Function AVG = new Function("avg", 1, -1) {
        @Override
        protected double doEval(double[] params) {
            double sum = params[0];
            for (int i = 1; i < params.length; i++) {
                sum = sum + params[i];
            }
            // Divides by the argument count, so avg(1, 2, 6) sums to 9 and returns 3.
            return sum / params.length;
        }
    };
    public static final Function ABS = new Function("abs", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.abs(params[0]);
        }
    };
    public static final Function SIGN = new Function("sign", 1) {
        @Override
        protected double doEval(double[] params) {
            // Gives -1.0, 0.0 or 1.0; zero and NaN arguments come back as they are.
            return Math.signum(params[0]);
        }
    };
    public static final Function ROUND = new Function("round", 1) {
        @Override
        protected double doEval(double[] params) {
            // Math.round yields a long that is widened back to double; halves round up, so
            // round(2.5) is 3 and round(-2.5) is -2.
            return Math.round(params[0]);
        }
    };
    public static final Function CEIL = new Function("ceil", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.ceil(params[0]);
        }
    };
    public static final Function FLOOR = new Function("floor", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.floor(params[0]);
        }
    };
    public static final Function SQRT = new Function("sqrt", 1) {
        @Override
        protected double doEval(double[] params) {
            // Negative arguments give NaN rather than an error.
            return Math.sqrt(params[0]);
        }
    };
    public static final Function RAND = new Function("rand", 0) {
        private final Random rnd = new Random();

        @Override
        protected double doEval(double[] params) {
            // Locking this instance's Random serializes concurrent calls; results lie in [0, 1).
            synchronized (this.rnd) {
                return this.rnd.nextDouble();
            }
        }
    };
    public static final Function RANDN = new Function("randN", 0) {
        private final Random rnd = new Random();

        @Override
        protected double doEval(double[] params) {
            // Draws from the standard normal distribution, with mean 0 and standard deviation 1.
            return this.rnd.nextGaussian();
        }
    };
    /**
     * Takes zero, one or two arguments, and params.length selects the branch inside doEval.
     */
    public static final Function RANDI = new Function("randI", 0, 2) {
        private final Random rnd = new Random();

        @Override
        protected double doEval(double[] params) {
            synchronized (this.rnd) {
                if (params.length == 2) {
                    // Lower bound inclusive, upper exclusive, both truncated toward zero. For
                    // example, (2.7, 6.2) gives bound 3 and results 2, 3 or 4. A bound of 0 or
                    // less is reported and gives NaN.
                    int bound = (int) (params[1] - params[0]);
                    if (bound <= 0) {
                        ErrorReport.reportWithStack("Empty range in function " + name + ": " + params[0] + ", " + params[1]);
                        return Double.NaN;
                    }
                    return (int) params[0] + this.rnd.nextInt(bound);
                } else
                    if (params.length == 1) {
                        // A single argument is truncated toward zero and used as an exclusive
                        // upper bound: 3.9 gives 0, 1 or 2, while 0.5 truncates to 0 and yields
                        // NaN.
                        if ((int) params[0] <= 0) {
                            ErrorReport.reportWithStack("Empty range in function " + name + ": " + params[0]);
                            return Double.NaN;
                        }
                        return this.rnd.nextInt((int) params[0]);
                    } else {
                        // With no arguments, any int can come back, negatives included.
                        return this.rnd.nextInt();
                    }
            }
        }
    };
    public static final ImmutableList<Function> BASE = ImmutableList.of(ABS, SQRT, SIGN, MIN, MAX, AVG, CEIL, ROUND, FLOOR, RAND, RANDN, RANDI);

    // =====================
    // Trigonometric Functions
    // =====================

    public static final Function PI = new Function("pi", 0) {
        @Override
        protected double doEval(double[] params) {
            // Zero arity, so any argument is rejected by checkParams before this body runs.
            return Math.PI;
        }
    };

    public static final Function SIN = new Function("sin", 1) {
        @Override
        protected double doEval(double[] params) {
            // Angles are in radians, so sin(toRadians(90)) returns 1.
            return Math.sin(params[0]);
        }
    };

    public static final Function ASIN = new Function("asin", 1) {
        @Override
        protected double doEval(double[] params) {
            // Arguments outside [-1, 1] give NaN; results lie in [-pi/2, pi/2].
            return Math.asin(params[0]);
        }
    };

    public static final Function COS = new Function("cos", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.cos(params[0]);
        }
    };

    public static final Function ACOS = new Function("acos", 1) {
        @Override
        protected double doEval(double[] params) {
            // Arguments outside [-1, 1] give NaN; results lie in [0, pi].
            return Math.acos(params[0]);
        }
    };

    public static final Function TAN = new Function("tan", 1) {
        @Override
        protected double doEval(double[] params) {
            // Also radians; tan(pi()/4) is just below 1 because pi is rounded to a double.
            return Math.tan(params[0]);
        }
    };

    public static final Function ATAN = new Function("atan", 1) {
        @Override
        protected double doEval(double[] params) {
            // Results lie in the open range (-pi/2, pi/2).
            return Math.atan(params[0]);
        }
    };

    public static final Function TO_DEGREES = new Function("toDegrees", 1) {
        @Override
        protected double doEval(double[] params) {
            // Converts radians to degrees, so toDegrees(pi()) is 180.
            return Math.toDegrees(params[0]);
        }
    };

    public static final Function TO_RADIANS = new Function("toRadians", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.toRadians(params[0]);
        }
    };

    public static final ImmutableList<Function> TRIGONOMETRIC = ImmutableList.of(SIN, COS, TAN, ASIN, ACOS, ATAN, TO_DEGREES, TO_RADIANS, PI);

    // =====================
    // Exponential Functions
    // =====================

    public static final Function LOG = new Function("log", 1) {
        @Override
        protected double doEval(double[] params) {
            // Natural logarithm: log(e()) is 1, log(0) is -Infinity and negative arguments give
            // NaN.
            return Math.log(params[0]);
        }
    };

    public static final Function LOG10 = new Function("log10", 1) {
        @Override
        protected double doEval(double[] params) {
            // Base ten, exact for powers of ten, so log10(1000) is 3.
            return Math.log10(params[0]);
        }
    };

    public static final Function E = new Function("e", 0) {
        @Override
        protected double doEval(double[] params) {
            return Math.E;
        }
    };

    public static final Function EXP = new Function("exp", 1) {
        @Override
        protected double doEval(double[] params) {
            return Math.exp(params[0]);
        }
    };

    public static final Function POWER = new Function("power", 2) {
        @Override
        protected double doEval(double[] params) {
            // Base first, exponent second, so power(2, 10) is 1024.
            return Math.pow(params[0], params[1]);
        }
    };

    public static final ImmutableList<Function> EXPONENTIAL = ImmutableList.of(EXP, POWER, LOG, LOG10, E);

    // ============
    // All Together
    // ============

    public static final Iterable<Function> ALL = Iterables.concat(BASE, TRIGONOMETRIC, EXPONENTIAL);

}
