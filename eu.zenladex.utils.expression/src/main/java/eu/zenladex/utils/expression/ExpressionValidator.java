/*
 * Checks the parse tree while ANTLR builds it, through exit callbacks, recording repeated local
 * variable definitions, unknown functions and wrong argument counts as line:column error strings.
 * It also gathers defined and referenced variable names as whole-expression sets, so position does
 * not matter and a name used before its definition still counts as local. Expression reads the
 * errors, warnings and variable sets once parsing returns.
 */
package eu.zenladex.utils.expression;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import eu.zenladex.utils.expression.impl.FunctionManager;
import eu.zenladex.utils.expression.parser.ExprBaseListener;
import eu.zenladex.utils.expression.parser.ExprParser;

import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.Token;

final class ExpressionValidator extends ExprBaseListener {
    private final Set<String> localVars = Sets.newHashSet();
    private final Set<String> usedVars = Sets.newHashSet();
    private final List<String> errors = Lists.newLinkedList();
    private final FunctionManager fncManager;

    public ExpressionValidator(FunctionManager fncManager) {
        this.fncManager = fncManager;
    }

    @Override
    public void exitVarDef(ExprParser.VarDefContext ctx) {
        String name = ctx.ID().getText();
        // Set.add returns false for a repeated name, so defining x twice reports the second
        // definition at its own line and column.
        boolean added = localVars.add(name);
        if (!added) {
            Token startToken = ctx.start;
            errors.add(startToken.getLine() + ":" + startToken.getCharPositionInLine() + ": cannot redefine local variable " + name);
        }
    }

    @Override
    public void exitVar(ExprParser.VarContext ctx) {
        usedVars.add(ctx.ID().getText());
    }

    @Override
    public void exitFunc(ExprParser.FuncContext ctx) {
        String name = ctx.ID().getText();
        // Arity is the number of argument expressions, so sqrt(1, 2) yields "invalid number of
        // parameters (2) in function sqrt".
        int nParams = ctx.expr().size();
        Function fnc = fncManager.getFunction(name);

        if (fnc == null) {
            Token startToken = ctx.start;
            errors.add(startToken.getLine() + ":" + startToken.getCharPositionInLine() + ": unknown function " + name);
        } else
            if (!fnc.checkParams(nParams)) {
                Token startToken = ctx.start;
                errors.add(startToken.getLine() + ":" + startToken.getCharPositionInLine() + ": invalid number of parameters (" + nParams
                        + ") in function " + name);
            }
    }

    public List<String> getErrors() {
        return errors;
    }

    public Iterable<String> getWarnings() {
        // One warning per defined name that is never referenced, computed lazily from both sets.
        return Iterables.transform(Sets.difference(localVars, usedVars), new com.google.common.base.Function<String, String>() {
            @Override
            public String apply(String var) {
                return "Unused local variable: " + var;
            }
        });
    }

    public Set<String> getExternalVariables() {
        // Used minus defined: uses of x and y with a definition of y give {x}.
        return Sets.difference(usedVars, localVars);
    }

    public Set<String> getDefinedVariables() {
        return localVars;
    }
}
