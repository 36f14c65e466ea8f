/*
 * Checks expression syntax by recursive descent over the tokens LexicalValidator supplies, pushing
 * SYNTACTIC errors to the shared queue. parse starts the lexer and calls parseTreeNode repeatedly
 * with the node built so far. Each binary operator therefore takes the previous node as its left
 * side and one following operand as its right. Parentheses and function arguments are parsed as
 * block nodes through the same recursion. Nodes serve only as parsing context and are not
 * returned.
 */
package eu.zenladex.utils.expressionValidator.parser;

import eu.zenladex.utils.expressionValidator.IValidationErrorQueue;
import eu.zenladex.utils.expressionValidator.error.ValidationError;

public class SyntaxValidator{
	private final IValidationErrorQueue errorQueue;
	private final LexicalValidator lexical;
		
    /**
     * Bit mask of the binary operator codes, tested by member.
     */
    private final long binOprs = (1<<LexicalValidator.plus)+(1<<LexicalValidator.minus)
    				   +(1<<LexicalValidator.times)+(1<<LexicalValidator.over)
    				   +(1<<LexicalValidator.divide)+(1<<LexicalValidator.power);
	
	int[] oprPriority = new int[14];
	
	/** 
	 * Creates a new SyntaxValidator
	 * 
	 * @param errorQueue	queue for error handling
	 */
	public SyntaxValidator(IValidationErrorQueue errorQueue, LexicalValidator lexical){
		this.errorQueue = errorQueue;
		this.lexical = lexical;
		for (int i=0; i<oprPriority.length; i++) oprPriority[i] = 0;
	    oprPriority[LexicalValidator.plus] = 2;
	    oprPriority[LexicalValidator.minus] = 2;
	    oprPriority[LexicalValidator.times] = 3;
	    oprPriority[LexicalValidator.over] = 3;
	    oprPriority[LexicalValidator.power] = 3;
	    oprPriority[LexicalValidator.divide] = 3;
	    oprPriority[LexicalValidator.separator] = 4;
	    oprPriority[LexicalValidator.function] = 5;
		
		
	}
	  
    /**
     * The loop stops on eof or when parseTreeNode returns null. checkSymbol then reports whatever
     * is left, such as the comma in a,b.
     */
    public void parse(String expression){
    	lexical.parse(expression);
    	NodeValidator e = null;
    	do{
    		e = parseTreeNode(e);
    	}while(e != null && lexical.sy() != LexicalValidator.eofSy );
    	checkSymbol(LexicalValidator.eofSy);;
    }
	
    private NodeValidator parseTreeNode(NodeValidator eold) {
    	NodeValidator e = null;
    	int sym = lexical.sy();

    	// There is no precedence: a+b*c first builds (+,a,b), then the outer loop builds (*, that
    	// node, c). A leading operator, as in -a, is accepted with a null left side.
    	if (member(sym, binOprs)){
    		lexical.insymbol();
    		NodeValidator right = parseTreeNode(null);
    		e = new nxExpressionBinaryNode(sym, eold, right);
    		sym = lexical.sy();
    	} else {
	    	// An operand may not follow another one; '(' after a function name opens its arguments.
	    	if (eold != null && (sym == LexicalValidator.function || sym == LexicalValidator.word || sym == LexicalValidator.numeral
	    			|| (sym == LexicalValidator.open && !(eold instanceof nxExpressionFunctNode)))){
	    		error("missed operator.", 1);
	    	}
	    	switch (lexical.sy()) {
	    		case LexicalValidator.function:
	    		  {
	    			// The name must be taken before insymbol replaces the current token.
	    			String expId = lexical.theFunction;
	    			lexical.insymbol();
	    			e   = new nxExpressionFunctNode(lexical, e, null, expId);
	    			if (lexical.sy() != LexicalValidator.open){
	    				error("begin of function paramaters expected...", 1);
	    				return e;
	    			}
	    			// The first call sees '(' and each later one a ',', always with the function
	    			// node as eold. Each argument therefore becomes a block node, so f(a,b) gets
	    			// two.
	    			do{
	    				((nxExpressionFunctNode)e).pushArgument( parseTreeNode(e));
	    			}while(lexical.sy() == LexicalValidator.separator);
	    			if (lexical.sy() != LexicalValidator.close){
	    				error("end of function paramaters expected...", 1);
	    				return e;
	    			}
	    			lexical.insymbol();
	    			((nxExpressionFunctNode)e).closed = true;
	    			if(!e.validate()){
	    				error("wrong number of parameters in function '"+expId+"'", 1);
	    			}
	    		  }
	    		  break;
	    		case LexicalValidator.word:
	    			e   = new nxExpressionWordNode(lexical.theWord);
	    			lexical.insymbol();
	    			break;
	    		case LexicalValidator.numeral:
	    		  e   = new nxExpressionNumberNode(lexical.theNumber);
	    		  lexical.insymbol();
	    		  break;
	    		case LexicalValidator.open:
	    		  break;
	    		case LexicalValidator.separator:
	    		  // A comma outside a function's open arguments returns null, which ends the outer
	    		  // loop; eof is then reported as expected.
	    		  if (!(eold instanceof nxExpressionFunctNode) || ((nxExpressionFunctNode)eold).closed) return e;
	    		  break;
	    		default:
	    		  error("unbalanced blocks or missed operand.", 1);
	    		  return null;
	    	}
	    	
	    	// Only '(' and a ',' inside open arguments get here with e still null, and they go on
	    	// to block parsing.
	    	if(e!=null)return e;
	    	
	    	boolean functionBlck = (eold instanceof nxExpressionFunctNode);
	    	
	    	int op = lexical.sy();
	    	int op1 = -1;
	    	lexical.insymbol();
	    	NodeValidator block = null;
	    	
	    	// Parses the block body until ')', ',' or eof, leaving that symbol current.
	    	do{
	    		block = parseTreeNode(block);
	    		op1 = lexical.sy();
	    	} while(block != null && op1 != LexicalValidator.eofSy && op1 != LexicalValidator.close && op1 != LexicalValidator.separator );
	    	
	    	e= new nxExpressionBlockNode(op, block);
	    	
    		// A plain parenthesis consumes its ')' here. Inside function arguments, the ')' or ','
    		// is left for the function case to read.
    		if(!functionBlck && op1 == LexicalValidator.close){
    			lexical.insymbol();
    		} else if(!functionBlck && block != null && op1 == LexicalValidator.eofSy){
    			error("Expected: ["+LexicalValidator.Symbol[LexicalValidator.close]+"].",1);
    		}
	    	return e;
    	}
    	return e;
    }
     
    private void checkSymbol(int sym){
    	if (lexical.sy() == sym) {
    		lexical.insymbol();
    	} else {
    		error("Expected: ["+LexicalValidator.Symbol[sym]+"].",1);
    	}
    }
  
    private static boolean member(int n, long s) {
        return ((1L<<n) & s) != 0;
    }
   
     //ERRORS
    private void error(String msg, int chNumber){ 
    	// The position is counted back from the lexer's countCh, which is already past the
    	// lookahead token.
    	this.errorQueue.push(new ValidationError(ValidationError.SYNTACTIC, msg, (lexical.countCh-2-chNumber), chNumber));
    }
}
