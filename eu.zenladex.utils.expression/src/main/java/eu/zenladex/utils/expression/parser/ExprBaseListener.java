package eu.zenladex.utils.expression.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link ExprListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class ExprBaseListener implements ExprListener {
    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterNegation(@NotNull final ExprParser.NegationContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitNegation(@NotNull final ExprParser.NegationContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterFunc(@NotNull final ExprParser.FuncContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitFunc(@NotNull final ExprParser.FuncContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterMulDiv(@NotNull final ExprParser.MulDivContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitMulDiv(@NotNull final ExprParser.MulDivContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterAddSub(@NotNull final ExprParser.AddSubContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitAddSub(@NotNull final ExprParser.AddSubContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterVar(@NotNull final ExprParser.VarContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitVar(@NotNull final ExprParser.VarContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterParens(@NotNull final ExprParser.ParensContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitParens(@NotNull final ExprParser.ParensContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterNum(@NotNull final ExprParser.NumContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitNum(@NotNull final ExprParser.NumContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterVarDef(@NotNull final ExprParser.VarDefContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitVarDef(@NotNull final ExprParser.VarDefContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterExp(@NotNull final ExprParser.ExpContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitExp(@NotNull final ExprParser.ExpContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterProg(@NotNull final ExprParser.ProgContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitProg(@NotNull final ExprParser.ProgContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void enterEveryRule(@NotNull final ParserRuleContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void exitEveryRule(@NotNull final ParserRuleContext ctx) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void visitTerminal(@NotNull final TerminalNode node) { }

    /**
     * {@inheritDoc}
     * <p>The default implementation does nothing.</p>
     */
    @Override
    public void visitErrorNode(@NotNull final ErrorNode node) { }
}
