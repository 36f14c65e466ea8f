// Generated from Expr.g4 by ANTLR 4.3
package eu.zenladex.utils.expression.parser;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.*;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class ExprLexer extends Lexer {
	static { RuntimeMetaData.checkVersion("4.3", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		T__5=1, T__4=2, T__3=3, T__2=4, T__1=5, T__0=6, ID=7, NUM=8, MUL=9, DIV=10, 
		ADD=11, SUB=12, WS=13;
	public static String[] modeNames = {
		"DEFAULT_MODE"
	};

	public static final String[] tokenNames = {
		"'\\u0000'", "'\\u0001'", "'\\u0002'", "'\\u0003'", "'\\u0004'", "'\\u0005'", 
		"'\\u0006'", "'\\u0007'", "'\b'", "'\t'", "'\n'", "'\\u000B'", "'\f'", 
		"'\r'"
	};
	public static final String[] ruleNames = {
		"T__5", "T__4", "T__3", "T__2", "T__1", "T__0", "ID", "NUM", "MUL", "DIV", 
		"ADD", "SUB", "WS"
	};


	public ExprLexer(CharStream input) {
		super(input);
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "Expr.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	public static final String _serializedATN =
		"\3\u0430\ud6d1\u8206\uad2d\u4417\uaef1\u8d80\uaadd\2\17`\b\1\4\2\t\2\4"+
		"\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4\t\t\t\4\n\t\n\4\13\t"+
		"\13\4\f\t\f\4\r\t\r\4\16\t\16\3\2\3\2\3\3\3\3\3\4\3\4\3\5\3\5\3\6\3\6"+
		"\3\7\3\7\3\b\3\b\7\b,\n\b\f\b\16\b/\13\b\3\t\6\t\62\n\t\r\t\16\t\63\3"+
		"\t\3\t\7\t8\n\t\f\t\16\t;\13\t\5\t=\n\t\3\t\3\t\6\tA\n\t\r\t\16\tB\5\t"+
		"E\n\t\3\t\3\t\5\tI\n\t\3\t\6\tL\n\t\r\t\16\tM\5\tP\n\t\3\n\3\n\3\13\3"+
		"\13\3\f\3\f\3\r\3\r\3\16\6\16[\n\16\r\16\16\16\\\3\16\3\16\2\2\17\3\3"+
		"\5\4\7\5\t\6\13\7\r\b\17\t\21\n\23\13\25\f\27\r\31\16\33\17\3\2\b\5\2"+
		"C\\aac|\6\2\62;C\\aac|\3\2\62;\4\2GGgg\4\2--//\5\2\13\f\17\17\"\"i\2\3"+
		"\3\2\2\2\2\5\3\2\2\2\2\7\3\2\2\2\2\t\3\2\2\2\2\13\3\2\2\2\2\r\3\2\2\2"+
		"\2\17\3\2\2\2\2\21\3\2\2\2\2\23\3\2\2\2\2\25\3\2\2\2\2\27\3\2\2\2\2\31"+
		"\3\2\2\2\2\33\3\2\2\2\3\35\3\2\2\2\5\37\3\2\2\2\7!\3\2\2\2\t#\3\2\2\2"+
		"\13%\3\2\2\2\r\'\3\2\2\2\17)\3\2\2\2\21D\3\2\2\2\23Q\3\2\2\2\25S\3\2\2"+
		"\2\27U\3\2\2\2\31W\3\2\2\2\33Z\3\2\2\2\35\36\7*\2\2\36\4\3\2\2\2\37 \7"+
		"+\2\2 \6\3\2\2\2!\"\7=\2\2\"\b\3\2\2\2#$\7.\2\2$\n\3\2\2\2%&\7?\2\2&\f"+
		"\3\2\2\2\'(\7`\2\2(\16\3\2\2\2)-\t\2\2\2*,\t\3\2\2+*\3\2\2\2,/\3\2\2\2"+
		"-+\3\2\2\2-.\3\2\2\2.\20\3\2\2\2/-\3\2\2\2\60\62\t\4\2\2\61\60\3\2\2\2"+
		"\62\63\3\2\2\2\63\61\3\2\2\2\63\64\3\2\2\2\64<\3\2\2\2\659\7\60\2\2\66"+
		"8\t\4\2\2\67\66\3\2\2\28;\3\2\2\29\67\3\2\2\29:\3\2\2\2:=\3\2\2\2;9\3"+
		"\2\2\2<\65\3\2\2\2<=\3\2\2\2=E\3\2\2\2>@\7\60\2\2?A\t\4\2\2@?\3\2\2\2"+
		"AB\3\2\2\2B@\3\2\2\2BC\3\2\2\2CE\3\2\2\2D\61\3\2\2\2D>\3\2\2\2EO\3\2\2"+
		"\2FH\t\5\2\2GI\t\6\2\2HG\3\2\2\2HI\3\2\2\2IK\3\2\2\2JL\t\4\2\2KJ\3\2\2"+
		"\2LM\3\2\2\2MK\3\2\2\2MN\3\2\2\2NP\3\2\2\2OF\3\2\2\2OP\3\2\2\2P\22\3\2"+
		"\2\2QR\7,\2\2R\24\3\2\2\2ST\7\61\2\2T\26\3\2\2\2UV\7-\2\2V\30\3\2\2\2"+
		"WX\7/\2\2X\32\3\2\2\2Y[\t\7\2\2ZY\3\2\2\2[\\\3\2\2\2\\Z\3\2\2\2\\]\3\2"+
		"\2\2]^\3\2\2\2^_\b\16\2\2_\34\3\2\2\2\r\2-\639<BDHMO\\\3\b\2\2";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}