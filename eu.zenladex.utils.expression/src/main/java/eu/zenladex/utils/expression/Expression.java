/*
 * Parses an expression string once into an ANTLR tree and then evaluates it any number of times
 * against caller-supplied variable values. The constructor runs lexer, parser and
 * ExpressionValidator together and throws ParseException if any of them found errors, so an
 * instance only exists for valid text. Variable names are split into external ones, which every
 * eval call must supply, and locally defined ones, which it must not supply; EvalVisitor then
 * walks the stored tree.
 */
package eu.zenladex.utils.expression;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import eu.zenladex.utils.expression.impl.EvalVisitor;
import eu.zenladex.utils.expression.impl.FunctionManager;
import eu.zenladex.utils.expression.parser.ExprLexer;
import eu.zenladex.utils.expression.parser.ExprParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.eclipse.collections.api.block.procedure.Procedure;
import org.eclipse.collections.api.map.primitive.MutableObjectDoubleMap;
import org.eclipse.collections.impl.factory.primitive.ObjectDoubleMaps;

public class Expression {
    private final String expression;
    private final Iterable<String> warnings;
    private final ExprParser.ProgContext expressionTree;
    private final FunctionManager fncManager;
    private final ImmutableSet<String> externalVariables;
    private final ImmutableSet<String> definedVariables;

    /** Creates a new Expression instance with no extra functions.
     */
    public Expression(String expression) throws ParseException {
        this(expression, Collections.<Function> emptyList());
    }

    /** Creates a new Expression instance with the given functions.
     */
    public Expression(String expression, Iterable<Function> functions) throws ParseException {
        this.expression = expression;
        this.fncManager = new FunctionManager(functions);

        // Set up ANTLR parser
        ErrorListener errorListener = new ErrorListener();
        ExprLexer lexer = new ExprLexer(new ANTLRInputStream(expression));
        // Removing the default listeners routes every lexer and parser error into the one shared
        // list.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ExprParser parser = new ExprParser(tokens);
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);
        ExpressionValidator expressionValidator = new ExpressionValidator(this.fncManager);
        // Parse listeners get each exit callback while parsing runs, so validation is complete
        // once prog() returns.
        parser.addParseListener(expressionValidator);

        // parse
        this.expressionTree = parser.prog();
        // Syntax errors come first, then semantic ones, as a view over both lists.
        Iterable<String> errors = Iterables.concat(errorListener.getErrors(), expressionValidator.getErrors());

        // Check if everything is fine
        if (!Iterables.isEmpty(errors)) {
            throw new ParseException(errors);
        }
        // Reached only with zero errors; the variable sets are copied, while warnings remain a
        // lazy view over the validator's sets.
        this.warnings = expressionValidator.getWarnings();
        this.externalVariables = ImmutableSet.copyOf(expressionValidator.getExternalVariables());
        this.definedVariables = ImmutableSet.copyOf(expressionValidator.getDefinedVariables());
    }

    public Iterable<String> getWarnings() {
        return warnings;
    }

    public ImmutableSet<String> getExternalVariables() {
        return externalVariables;
    }

    public ImmutableSet<String> getDefinedVariables() {
        return definedVariables;
    }

    public double eval() throws EvaluationException {
        // Succeeds only when the expression has no external variables; otherwise the
        // missing-variable check throws.
        return eval(ObjectDoubleMaps.mutable.<String> empty());
    }

    public double eval(MutableObjectDoubleMap<String> variables) throws EvaluationException {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        // The intersection cast makes the method reference both a Procedure and Serializable; it
        // copies each key into the builder.
        variables.forEachKey((Procedure<String> & Serializable) builder::add);
        ImmutableSet<String> varNames = builder.build();

        // For an expression that uses x and defines y, supplying {x, z} passes both checks, {}
        // fails with x missing and {x, y} fails with a conflict on y; extra names such as z are
        // allowed.
        Set<String> missingVars = Sets.difference(this.externalVariables, varNames);
        if (!missingVars.isEmpty()) {
            throw new EvaluationException("The following variables have not been initialized: " + Joiner.on(", ").join(missingVars));
        }

        Set<String> redefinedVars = Sets.intersection(this.definedVariables, varNames);
        if (!redefinedVars.isEmpty()) {
            throw new EvaluationException("Name conflict on variables: " + Joiner.on(", ").join(redefinedVars));
        }

        // A new visitor per call, while the parse tree and function manager are shared by all
        // calls.
        EvalVisitor eval = new EvalVisitor(this.fncManager, variables);
        return eval.visit(this.expressionTree);
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return expression;
    }
}
