/*
 * Parses expressions with a Validator that errors() builds afresh for each call, so no errors
 * carry over, and compares the messages drained from its error queue with the expected list; an
 * empty list means the expression is accepted. The only functions and variables the parser knows
 * are those set in errors().
 */
package eu.zenladex.utils.expressionValidator.parser;

import static org.junit.Assert.assertEquals;

import eu.zenladex.utils.expressionValidator.IExpressionFnc;
import eu.zenladex.utils.expressionValidator.IValidationErrorQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Expression validation, errors drained from the queue in order.
 */
public class ValidatorTest {

	@Test
	public void validExpressionAndReportedErrors() {
		assertEquals(Arrays.asList(), errors("'x' + sqrt('y')*2"));
		// The doubled plus gives one lexical error and nothing more.
		assertEquals(Arrays.asList("Lexical error: Duplicated symbol:[+] "), errors("'x'++1"));
		// sqrt is registered with both bounds at 1, so two parameters are too many.
		assertEquals(Arrays.asList("Syntax error: wrong number of parameters in function 'sqrt'"), errors("sqrt(1,2)"));
		// z is not among the variables x and y set in errors().
		assertEquals(Arrays.asList("Lexical error: Invalid variable name."), errors("'z'+1"));
	}

	@Test
	public void unclosedParenthesis() {
		assertEquals(Arrays.asList("Syntax error: Expected: [)]."), errors("('x'+1"));
		assertEquals(Arrays.asList("Syntax error: Expected: [)]."), errors("((1)"));
	}

	@Test
	public void operandsWithoutOperator() {
		assertEquals(Arrays.asList("Syntax error: missed operator."), errors("'x' 'y'"));
		assertEquals(Arrays.asList("Syntax error: missed operator."), errors("1 2"));
		assertEquals(Arrays.asList("Syntax error: missed operator."), errors("max(1 2)"));
	}

	@Test
	public void endOfInputExpected() {
		// A stray closing bracket yields two messages, in this order.
		assertEquals(Arrays.asList("Syntax error: unbalanced blocks or missed operand.", "Syntax error: Expected: [<eof>]."), errors("1)"));
		assertEquals(Arrays.asList("Syntax error: Expected: [<eof>]."), errors("sqrt(1), 2"));
	}

	private static List<String> errors(String text) {
		Validator validator = new Validator();
		validator.setFunctions(new IExpressionFnc[] { function("sqrt", 1, 1), function("max", 1, 0) });
		validator.setVariables(new String[] { "x", "y" });
		validator.setParsingOptions(false, 0);
		validator.parse(text);
		IValidationErrorQueue queue = validator.getErrorQueue();
		List<String> errors = new ArrayList<String>();
		// pop() removes each error, so the loop stops once all of them are copied, in pop order.
		while (!queue.isEmpty())
			errors.add(queue.pop().toString());
		return errors;
	}

	private static IExpressionFnc function(final String name, final int min, final int max) {
		return new IExpressionFnc() {
			@Override
			public String getFncName() {
				return name;
			}

			@Override
			public int minNumberOfParameters() {
				return min;
			}

			@Override
			public int maxNumberOfParameters() {
				return max;
			}
		};
	}
}
