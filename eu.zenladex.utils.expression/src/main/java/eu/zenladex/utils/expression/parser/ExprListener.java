package eu.zenladex.utils.expression.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link ExprParser}.
 */
public interface ExprListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by the {@code negation} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterNegation(@NotNull ExprParser.NegationContext ctx);
	/**
	 * Exit a parse tree produced by the {@code negation} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitNegation(@NotNull ExprParser.NegationContext ctx);
	/**
	 * Enter a parse tree produced by the {@code func} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterFunc(@NotNull ExprParser.FuncContext ctx);
	/**
	 * Exit a parse tree produced by the {@code func} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitFunc(@NotNull ExprParser.FuncContext ctx);
	/**
	 * Enter a parse tree produced by the {@code mulDiv} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterMulDiv(@NotNull ExprParser.MulDivContext ctx);
	/**
	 * Exit a parse tree produced by the {@code mulDiv} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitMulDiv(@NotNull ExprParser.MulDivContext ctx);
	/**
	 * Enter a parse tree produced by the {@code addSub} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterAddSub(@NotNull ExprParser.AddSubContext ctx);
	/**
	 * Exit a parse tree produced by the {@code addSub} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitAddSub(@NotNull ExprParser.AddSubContext ctx);
	/**
	 * Enter a parse tree produced by the {@code var} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterVar(@NotNull ExprParser.VarContext ctx);
	/**
	 * Exit a parse tree produced by the {@code var} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitVar(@NotNull ExprParser.VarContext ctx);
	/**
	 * Enter a parse tree produced by the {@code parens} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterParens(@NotNull ExprParser.ParensContext ctx);
	/**
	 * Exit a parse tree produced by the {@code parens} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitParens(@NotNull ExprParser.ParensContext ctx);
	/**
	 * Enter a parse tree produced by the {@code num} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterNum(@NotNull ExprParser.NumContext ctx);
	/**
	 * Exit a parse tree produced by the {@code num} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitNum(@NotNull ExprParser.NumContext ctx);
	/**
	 * Enter a parse tree produced by {@link ExprParser#varDef}.
	 * @param ctx the parse tree
	 */
	void enterVarDef(@NotNull ExprParser.VarDefContext ctx);
	/**
	 * Exit a parse tree produced by {@link ExprParser#varDef}.
	 * @param ctx the parse tree
	 */
	void exitVarDef(@NotNull ExprParser.VarDefContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exp} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExp(@NotNull ExprParser.ExpContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exp} alternative in {@link ExprParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExp(@NotNull ExprParser.ExpContext ctx);
	/**
	 * Enter a parse tree produced by {@link ExprParser#prog}.
	 * @param ctx the parse tree
	 */
	void enterProg(@NotNull ExprParser.ProgContext ctx);
	/**
	 * Exit a parse tree produced by {@link ExprParser#prog}.
	 * @param ctx the parse tree
	 */
	void exitProg(@NotNull ExprParser.ProgContext ctx);
}
