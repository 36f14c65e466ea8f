// Generated from Expr.g4 by ANTLR 4.3
package eu.zenladex.utils.expression.parser;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

/**
 * Recursive-descent parser for a program of zero or more definitions "ID = expr;" followed by one
 * expression and the end of input. An expr is a negation, a call, a variable, a number, a
 * parenthesised expr, or two exprs joined by ^, * / or + -. Each rule method builds a context
 * node, and labelled subclasses of ExprContext tell the alternatives apart for ExprListener and
 * ExprVisitor.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class ExprParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.3", RuntimeMetaData.VERSION); }

	// One DFA per prediction decision, built at class load from the ATN and shared by every parser
	// instance, so predictions learned while parsing one input speed up later ones.
	protected static final DFA[] _decisionToDFA;
	// Shared cache of prediction contexts, passed with the DFAs to each instance's simulator.
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Token types; they must equal ExprLexer's constants, which hold the same values. T__5 to T__0
	// are the literals '(' ')' ';' ',' '=' '^', as tokenNames shows.
	public static final int
		T__5=1, T__4=2, T__3=3, T__2=4, T__1=5, T__0=6, ID=7, NUM=8, MUL=9, DIV=10, 
		ADD=11, SUB=12, WS=13;
	// Display names indexed by token type, used in error messages; index 0 stands for an invalid
	// type.
	public static final String[] tokenNames = {
		"<INVALID>", "'('", "')'", "';'", "','", "'='", "'^'", "ID", "NUM", "'*'", 
		"'/'", "'+'", "'-'", "WS"
	};
	// Rule indexes, passed to enterRule and returned by getRuleIndex; ruleNames is indexed by
	// them.
	public static final int
		RULE_prog = 0, RULE_varDef = 1, RULE_expr = 2;
	public static final String[] ruleNames = {
		"prog", "varDef", "expr"
	};

	@Override
	public String getGrammarFileName() { return "Expr.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	// Only the simulator is set here; parsing starts when a caller invokes a rule method, normally
	// prog for a whole program.
	public ExprParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}
	// Tree node for a whole program: its varDef children in source order, then the final
	// expression and the EOF token.
	public static class ProgContext extends ParserRuleContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public TerminalNode EOF() { return getToken(ExprParser.EOF, 0); }
		/**
		 * The i-th definition, counting from 0 in source order; null if there are fewer.
		 */
		public VarDefContext varDef(int i) {
			return getRuleContext(VarDefContext.class,i);
		}
		public List<VarDefContext> varDef() {
			return getRuleContexts(VarDefContext.class);
		}
		public ProgContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_prog; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterProg(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitProg(this);
		}
		/**
		 * Dispatches to ExprVisitor.visitProg; any other visitor just visits the children.
		 */
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitProg(this);
			else return visitor.visitChildren(this);
		}
	}

	// Parses varDef* expr EOF. On a syntax error the exception is stored in the returned context,
	// reported and recovered from, so the method returns rather than throws.
	public final ProgContext prog() throws RecognitionException {
		ProgContext _localctx = new ProgContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_prog);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(9);
			_errHandler.sync(this);
			// An ID can open either a definition or the final expression, so the choice comes from
			// adaptive prediction over later tokens: alternative 1 means another definition, 2
			// means leave the loop.
			_alt = getInterpreter().adaptivePredict(_input,0,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					{
					{
					setState(6); varDef();
					}
					} 
				}
				setState(11);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,0,_ctx);
			}
			setState(12); expr(0);
			// Matching EOF makes trailing tokens an error instead of leaving them unread.
			setState(13); match(EOF);
			}
		}
		catch (RecognitionException re) {
			// The context keeps the error so a caller can still detect a failed parse after
			// recovery.
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			// Runs on success and failure alike, so the parser's current context goes back to the
			// caller's.
			exitRule();
		}
		return _localctx;
	}

	// Node for one definition "ID = expr;": ID() is the defined name and expr() its value.
	public static class VarDefContext extends ParserRuleContext {
		public TerminalNode ID() { return getToken(ExprParser.ID, 0); }
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public VarDefContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_varDef; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterVarDef(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitVarDef(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitVarDef(this);
			else return visitor.visitChildren(this);
		}
	}

	public final VarDefContext varDef() throws RecognitionException {
		VarDefContext _localctx = new VarDefContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_varDef);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(15); match(ID);
			// T__1 is '=' and T__3 is ';', so each definition must end with a semicolon.
			setState(16); match(T__1);
			setState(17); expr(0);
			setState(18); match(T__3);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// Base for the expression nodes; expr() builds one of these first and swaps in a labelled
	// subclass once the alternative is known.
	public static class ExprContext extends ParserRuleContext {
		public ExprContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_expr; }
	 
		/**
		 * Used by the labelled subclasses, whose constructors then take over the placeholder's
		 * state through copyFrom.
		 */
		public ExprContext() { }
		public void copyFrom(ExprContext ctx) {
			super.copyFrom(ctx);
		}
	}
	public static class NegationContext extends ExprContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public NegationContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterNegation(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitNegation(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitNegation(this);
			else return visitor.visitChildren(this);
		}
	}
	public static class ParensContext extends ExprContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public ParensContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterParens(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitParens(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitParens(this);
			else return visitor.visitChildren(this);
		}
	}
	// Call node: ID() is the function name and expr() the arguments in order, empty for a call
	// written with no arguments.
	public static class FuncContext extends ExprContext {
		public TerminalNode ID() { return getToken(ExprParser.ID, 0); }
		public List<ExprContext> expr() {
			return getRuleContexts(ExprContext.class);
		}
		public ExprContext expr(int i) {
			return getRuleContext(ExprContext.class,i);
		}
		public FuncContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterFunc(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitFunc(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitFunc(this);
			else return visitor.visitChildren(this);
		}
	}
	public static class VarContext extends ExprContext {
		public TerminalNode ID() { return getToken(ExprParser.ID, 0); }
		public VarContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterVar(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitVar(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitVar(this);
			else return visitor.visitChildren(this);
		}
	}
	public static class NumContext extends ExprContext {
		public TerminalNode NUM() { return getToken(ExprParser.NUM, 0); }
		public NumContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterNum(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitNum(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitNum(this);
			else return visitor.visitChildren(this);
		}
	}
	// Binary + or - node: op is the operator token, expr(0) the left and expr(1) the right
	// operand.
	public static class AddSubContext extends ExprContext {
		public Token op;
		public List<ExprContext> expr() {
			return getRuleContexts(ExprContext.class);
		}
		public ExprContext expr(int i) {
			return getRuleContext(ExprContext.class,i);
		}
		public AddSubContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterAddSub(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitAddSub(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitAddSub(this);
			else return visitor.visitChildren(this);
		}
	}
	// Power node: expr(0) is the base and expr(1) the exponent.
	public static class ExpContext extends ExprContext {
		public List<ExprContext> expr() {
			return getRuleContexts(ExprContext.class);
		}
		public ExprContext expr(int i) {
			return getRuleContext(ExprContext.class,i);
		}
		public ExpContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterExp(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitExp(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitExp(this);
			else return visitor.visitChildren(this);
		}
	}
	// Binary * or / node: op is MUL or DIV, expr(0) and expr(1) are the operands.
	public static class MulDivContext extends ExprContext {
		public Token op;
		public List<ExprContext> expr() {
			return getRuleContexts(ExprContext.class);
		}
		public ExprContext expr(int i) {
			return getRuleContext(ExprContext.class,i);
		}
		public MulDivContext(ExprContext ctx) { copyFrom(ctx); }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).enterMulDiv(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof ExprListener ) ((ExprListener)listener).exitMulDiv(this);
		}
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof ExprVisitor ) return ((ExprVisitor<? extends T>)visitor).visitMulDiv(this);
			else return visitor.visitChildren(this);
		}
	}

	// Parses an expression with no precedence floor, so every operator may appear at its top
	// level.
	public final ExprContext expr() throws RecognitionException {
		return expr(0);
	}

	// Precedence climbing: _p is the lowest operator level this call may consume. It parses one
	// primary, then loops, wrapping the result so far as the left child of each new binary node
	// whose level passes its predicate. For 1 + 2*3 at _p 0: primary 1, then + (level 5) parses
	// its right side at 6, where * (level 6) still applies, giving 1 + (2*3).
	private ExprContext expr(int _p) throws RecognitionException {
		ParserRuleContext _parentctx = _ctx;
		int _parentState = getState();
		ExprContext _localctx = new ExprContext(_ctx, _parentState);
		ExprContext _prevctx = _localctx;
		// State number of the rule start, recorded in each new binary context.
		int _startState = 4;
		enterRecursionRule(_localctx, 4, RULE_expr, _p);
		int _la;
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			setState(42);
			// Decision 3 picks the primary: 1 negation, 2 call, 3 variable, 4 number, 5
			// parentheses; call and variable both begin with ID and differ on whether '(' follows.
			switch ( getInterpreter().adaptivePredict(_input,3,_ctx) ) {
			case 1:
				{
				_localctx = new NegationContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;

				setState(21); match(SUB);
				// The operand is parsed at level 7, so only ^ (level 8) binds inside it: -2^2 is
				// -(2^2), while in -2*3 the * is taken by this call's loop, giving (-2)*3.
				setState(22); expr(7);
				}
				break;

			case 2:
				{
				_localctx = new FuncContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(23); match(ID);
				setState(24); match(T__5);
				setState(33);
				_la = _input.LA(1);
				// Bit-set test of whether the next token can start an expression ('(', ID, NUM or
				// '-'); the first check keeps the shift within a long and rejects EOF's negative
				// type. Otherwise the argument list is empty and ')' must follow.
				if ((((_la) & ~0x3f) == 0 && ((1L << _la) & ((1L << T__5) | (1L << ID) | (1L << NUM) | (1L << SUB))) != 0)) {
					{
					setState(25); expr(0);
					setState(30);
					_errHandler.sync(this);
					_la = _input.LA(1);
					// T__2 is ',': each comma adds one more argument.
					while (_la==T__2) {
						{
						{
						setState(26); match(T__2);
						setState(27); expr(0);
						}
						}
						setState(32);
						_errHandler.sync(this);
						_la = _input.LA(1);
					}
					}
				}

				setState(35); match(T__4);
				}
				break;

			case 3:
				{
				_localctx = new VarContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(36); match(ID);
				}
				break;

			case 4:
				{
				_localctx = new NumContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(37); match(NUM);
				}
				break;

			case 5:
				{
				_localctx = new ParensContext(_localctx);
				_ctx = _localctx;
				_prevctx = _localctx;
				setState(38); match(T__5);
				setState(39); expr(0);
				setState(40); match(T__4);
				}
				break;
			}
			// Sets the primary's stop token before the loop, since the primary may become the left
			// child of a binary node.
			_ctx.stop = _input.LT(-1);
			setState(55);
			_errHandler.sync(this);
			// Decision 5: alternative 1 means another binary operator follows at an allowed level,
			// 2 means this call is done.
			_alt = getInterpreter().adaptivePredict(_input,5,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					// Listeners get the exit event for the finished left operand before it is
					// wrapped.
					if ( _parseListeners!=null ) triggerExitRuleEvent();
					_prevctx = _localctx;
					{
					setState(53);
					switch ( getInterpreter().adaptivePredict(_input,4,_ctx) ) {
					case 1:
						{
						// The new node gets the caller's parent and invoking state;
						// pushNewRecursionContext makes the previous result its first child and
						// the new node the current context.
						_localctx = new ExpContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(44);
						// Checks the level again; if it fails, the exception is caught below like
						// any syntax error.
						if (!(precpred(_ctx, 8))) throw new FailedPredicateException(this, "precpred(_ctx, 8)");
						setState(45); match(T__0);
						// Right operand at level 8, so another ^ still binds inside it and ^
						// groups right: 2^3^2 is 2^(3^2) = 512.
						setState(46); expr(8);
						}
						break;

					case 2:
						{
						_localctx = new MulDivContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(47);
						if (!(precpred(_ctx, 6))) throw new FailedPredicateException(this, "precpred(_ctx, 6)");
						setState(48);
						((MulDivContext)_localctx).op = _input.LT(1);
						_la = _input.LA(1);
						if ( !(_la==MUL || _la==DIV) ) {
							((MulDivContext)_localctx).op = (Token)_errHandler.recoverInline(this);
						}
						consume();
						// Right operand at level 7 excludes another * or /, so they group left:
						// 8/4/2 is (8/4)/2 = 1.
						setState(49); expr(7);
						}
						break;

					case 3:
						{
						_localctx = new AddSubContext(new ExprContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_expr);
						setState(50);
						if (!(precpred(_ctx, 5))) throw new FailedPredicateException(this, "precpred(_ctx, 5)");
						setState(51);
						((AddSubContext)_localctx).op = _input.LT(1);
						_la = _input.LA(1);
						if ( !(_la==ADD || _la==SUB) ) {
							((AddSubContext)_localctx).op = (Token)_errHandler.recoverInline(this);
						}
						consume();
						// Right operand at level 6 still admits * and / but not + or -, so + and -
						// group left and bind weaker than * and /.
						setState(52); expr(6);
						}
						break;
					}
					} 
				}
				setState(57);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,5,_ctx);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			// Restores the caller's context as current and attaches the finished node to it, on
			// success or failure.
			unrollRecursionContexts(_parentctx);
		}
		return _localctx;
	}

	// Called by the prediction machinery to evaluate semantic predicates; only rule 2, expr, has
	// any, and every other rule passes.
	public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
		switch (ruleIndex) {
		case 2: return expr_sempred((ExprContext)_localctx, predIndex);
		}
		return true;
	}
	// predIndex 0, 1 and 2 are the precedence checks for ^, * / and + -, at levels 8, 6 and 5.
	private boolean expr_sempred(ExprContext _localctx, int predIndex) {
		switch (predIndex) {
		case 0: return precpred(_ctx, 8);

		case 1: return precpred(_ctx, 6);

		case 2: return precpred(_ctx, 5);
		}
		return true;
	}

	// Serialized state machine for the grammar, read once into _ATN; the state and decision
	// numbers used in the rule methods refer into it, so the two must stay consistent.
	public static final String _serializedATN =
		"\3\u0430\ud6d1\u8206\uad2d\u4417\uaef1\u8d80\uaadd\3\17=\4\2\t\2\4\3\t"+
		"\3\4\4\t\4\3\2\7\2\n\n\2\f\2\16\2\r\13\2\3\2\3\2\3\2\3\3\3\3\3\3\3\3\3"+
		"\3\3\4\3\4\3\4\3\4\3\4\3\4\3\4\3\4\7\4\37\n\4\f\4\16\4\"\13\4\5\4$\n\4"+
		"\3\4\3\4\3\4\3\4\3\4\3\4\3\4\5\4-\n\4\3\4\3\4\3\4\3\4\3\4\3\4\3\4\3\4"+
		"\3\4\7\48\n\4\f\4\16\4;\13\4\3\4\2\3\6\5\2\4\6\2\4\3\2\13\f\3\2\r\16C"+
		"\2\13\3\2\2\2\4\21\3\2\2\2\6,\3\2\2\2\b\n\5\4\3\2\t\b\3\2\2\2\n\r\3\2"+
		"\2\2\13\t\3\2\2\2\13\f\3\2\2\2\f\16\3\2\2\2\r\13\3\2\2\2\16\17\5\6\4\2"+
		"\17\20\7\2\2\3\20\3\3\2\2\2\21\22\7\t\2\2\22\23\7\7\2\2\23\24\5\6\4\2"+
		"\24\25\7\5\2\2\25\5\3\2\2\2\26\27\b\4\1\2\27\30\7\16\2\2\30-\5\6\4\t\31"+
		"\32\7\t\2\2\32#\7\3\2\2\33 \5\6\4\2\34\35\7\6\2\2\35\37\5\6\4\2\36\34"+
		"\3\2\2\2\37\"\3\2\2\2 \36\3\2\2\2 !\3\2\2\2!$\3\2\2\2\" \3\2\2\2#\33\3"+
		"\2\2\2#$\3\2\2\2$%\3\2\2\2%-\7\4\2\2&-\7\t\2\2\'-\7\n\2\2()\7\3\2\2)*"+
		"\5\6\4\2*+\7\4\2\2+-\3\2\2\2,\26\3\2\2\2,\31\3\2\2\2,&\3\2\2\2,\'\3\2"+
		"\2\2,(\3\2\2\2-9\3\2\2\2./\f\n\2\2/\60\7\b\2\2\608\5\6\4\n\61\62\f\b\2"+
		"\2\62\63\t\2\2\2\638\5\6\4\t\64\65\f\7\2\2\65\66\t\3\2\2\668\5\6\4\b\67"+
		".\3\2\2\2\67\61\3\2\2\2\67\64\3\2\2\28;\3\2\2\29\67\3\2\2\29:\3\2\2\2"+
		":\7\3\2\2\2;9\3\2\2\2\b\13 #,\679";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		// One empty DFA per decision; they fill in as parsing proceeds.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}
