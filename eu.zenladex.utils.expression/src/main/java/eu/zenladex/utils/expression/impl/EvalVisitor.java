/*
 * Computes the value of a parsed expression program by walking its tree, with each node returning
 * a Double. The variable definitions run first, in source order, and write into the caller's
 * variables map, so later definitions and the final expression can read earlier ones. The value of
 * the final expression is the result. Function calls evaluate their arguments and pass them by
 * name to the FunctionManager.
 */
package eu.zenladex.utils.expression.impl;

import eu.zenladex.utils.expression.parser.ExprBaseVisitor;
import eu.zenladex.utils.expression.parser.ExprParser;

import java.util.List;

import org.eclipse.collections.api.map.primitive.MutableObjectDoubleMap;

public class EvalVisitor extends ExprBaseVisitor<Double> {
    /**
     * This map is the caller's own instance, and visitVarDef writes into it, so definitions remain
     * there after evaluation.
     */
    private final MutableObjectDoubleMap<String> variables;
    private final FunctionManager                fncManager;

    public EvalVisitor(final FunctionManager fncManager,
                       final MutableObjectDoubleMap<String> variables) {
        this.fncManager = fncManager;
        this.variables = variables;
    }

    @Override
    public Double visitProg(final ExprParser.ProgContext ctx) {
        for (final ExprParser.VarDefContext def : ctx.varDef()) {
            visit(def);
        }
        return visit(ctx.expr());
    }

    @Override
    public Double visitVarDef(final ExprParser.VarDefContext ctx) {
        final String name = ctx.ID().getText();
        final Double value = visit(ctx.expr());
        // The map stores primitive doubles, so only a non-null result is stored. A name defined
        // twice keeps the later value.
        if (value != null)
            variables.put(name, value);
        // visitProg discards this result and returns only the value of the final expression.
        return Double.NaN;
    }

    @Override
    public Double visitNegation(final ExprParser.NegationContext ctx) {
        return -visit(ctx.expr());
    }

    @Override
    public Double visitExp(final ExprParser.ExpContext ctx) {
        final Double left = visit(ctx.expr(0));
        final Double right = visit(ctx.expr(1));
        return Math.pow(left, right);
    }

    @Override
    public Double visitMulDiv(final ExprParser.MulDivContext ctx) {
        final Double left = visit(ctx.expr(0));
        final Double right = visit(ctx.expr(1));
        // Any operator token other than MUL means division. Double division gives 7 / 2 = 3.5, and
        // a zero divisor yields infinity or NaN instead of throwing.
        if (ctx.op.getType() == ExprParser.MUL)
            return left * right;
        else
            return left / right;
    }

    @Override
    public Double visitAddSub(final ExprParser.AddSubContext ctx) {
        final Double left = visit(ctx.expr(0));
        final Double right = visit(ctx.expr(1));
        if (ctx.op.getType() == ExprParser.ADD)
            return left + right;
        else
            return left - right;
    }

    @Override
    public Double visitNum(final ExprParser.NumContext ctx) {
        return Double.valueOf(ctx.NUM().getText());
    }

    @Override
    public Double visitVar(final ExprParser.VarContext ctx) {
        final String name = ctx.ID().getText();
        // An undefined name evaluates to NaN instead of failing, and that NaN carries through the
        // surrounding arithmetic.
        return variables.getIfAbsent(name, Double.NaN);
    }

    @Override
    public Double visitFunc(final ExprParser.FuncContext ctx) {
        final String name = ctx.ID().getText();
        final List<ExprParser.ExprContext> params = ctx.expr();
        final double[] evalParams = new double[params.size()];
        int i = 0;
        for (final ExprParser.ExprContext expr : params) {
            // Arguments are evaluated left to right into matching slots, so f(1+1, 3) passes [2.0,
            // 3.0].
            evalParams[i++] = visit(expr);
        }
        return fncManager.evaluate(name, evalParams);
    }

    @Override
    public Double visitParens(final ExprParser.ParensContext ctx) {
        return visit(ctx.expr());
    }
}
