/*
 * Checks Expression end to end: which variables a program reads versus defines, evaluation with
 * supplied values, operator precedence and grouping, custom and built-in functions, the text of
 * parse errors, and the failures that evaluation reports.
 */
package eu.zenladex.utils.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.eclipse.collections.impl.factory.primitive.ObjectDoubleMaps;
import org.junit.Test;

/**
 * Expressions with definitions, operators, functions and their errors.
 */
public class ExpressionTest {

    @Test
    public void definitionsThenExpression() throws Exception {
        Expression e = new Expression("tmpl = (col1 + col2)/2;\nsqrt(tmpl)", Functions.ALL);
        assertEquals(ImmutableSet.of("col1", "col2"), e.getExternalVariables());
        assertEquals(ImmutableSet.of("tmpl"), e.getDefinedVariables());
        // tmpl is (7 + 11)/2 = 9, and sqrt(9) gives 3.
        assertEquals(3.0, e.eval(ObjectDoubleMaps.mutable.<String> of("col1", 7, "col2", 11)), 0);
    }

    @Test
    public void precedencePowerAndCustomFunction() throws Exception {
        assertEquals(7.0, new Expression("1 + 2*3").eval(), 0);
        assertEquals(1.0, new Expression("8/4/2").eval(), 0);
        assertEquals(512.0, new Expression("2^3^2").eval(), 0);
        assertEquals(-4.0, new Expression("-2^2").eval(), 0);
        assertEquals(9.0, new Expression("(1 + 2)*3").eval(), 0);
        Function twice = new Function("twice", 1) {
            @Override
            protected double doEval(double[] params) {
                return 2 * params[0];
            }
        };
        // twice(3) is 6, and ^ applies to the call result: 6^2 = 36.
        assertEquals(36.0, new Expression("twice(1 + 2)^2", ImmutableList.of(twice)).eval(), 0);
    }

    @Test
    public void wrongCallsAreParseErrors() {
        // Messages carry line:column of the offending call; wrong argument counts and unknown
        // names fail when the text is parsed, not at eval.
        assertParseError("sqrt(1,2)", Functions.ALL, "1:0: invalid number of parameters (2) in function sqrt");
        assertParseError("1 + foo(1)", Functions.ALL, "1:4: unknown function foo");
    }

    @Test
    public void randIWithEmptyRangeGivesNaN() {
        for (double[] params : new double[][] {{0}, {3, 3}, {5, 2}}) {
            // Each parameter set is taken as an empty range, and eval must give NaN rather than
            // throw.
            assertTrue(Double.isNaN(Functions.RANDI.eval(params)));
        }
    }

    @Test(expected = EvaluationException.class)
    public void uninitialisedVariable() throws Exception {
        // b has no value, so eval throws EvaluationException.
        new Expression("a + b").eval(ObjectDoubleMaps.mutable.<String> of("a", 1));
    }

    private static void assertParseError(String text, Iterable<Function> functions, String message) {
        try {
            new Expression(text, functions);
            fail(text);
        } catch (ParseException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
