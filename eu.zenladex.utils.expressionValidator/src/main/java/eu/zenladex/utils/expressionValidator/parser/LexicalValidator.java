/*
 * Turns an expression string into tokens for SyntaxValidator, one token per insymbol call, and
 * pushes LEXICAL errors to the shared queue. parse resets the scanning state and reads the first
 * token, so sy always holds the current lookahead symbol while theWord, theFunction and theNumber
 * hold the text of the last word, function and numeral. nextChar advances countCh through the
 * string and feeds ch. The maps built by setVariables and setFunctions decide which names are
 * accepted. setFunctions must be called before any letter-started name is scanned, because
 * mapFunctions is only created there.
 */
package eu.zenladex.utils.expressionValidator.parser;

import eu.zenladex.utils.expressionValidator.IExpressionFnc;
import eu.zenladex.utils.expressionValidator.IValidationErrorQueue;
import eu.zenladex.utils.expressionValidator.IValidator;
import eu.zenladex.utils.expressionValidator.error.ValidationError;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LexicalValidator{
	/**
	 * Shared with SyntaxValidator and Validator, and every error found while scanning is pushed
	 * here.
	 */
	private final IValidationErrorQueue errorQueue;
	String expression;

	/**
	 * Current symbol code, one of the constants below; it is -1 before the first token is read.
	 */
	int sy = -1; //token
	/**
	 * Current character. nextChar sets it to '@' at the end of input, and newlines and tabs arrive
	 * as spaces.
	 */
	char ch = ' '; //token
	byte[] buffer = new byte[1]; 
	boolean eof = false; // indicates an end of file
	boolean checkVars = true;  
	String theWord = "<?>";  //token
	String theFunction = "<?>";  //token
	String theNumber = "<?>";  //token
	/**
	 * Bit set built from the IValidator constants; only MTR_OPERATOR and IGNORE_VARS are tested in
	 * this class.
	 */
	int flags;
	/**
	 * Index of the next character to read: after ch is read from index i, it equals i+1.
	 * SyntaxValidator also reads it for error positions.
	 */
	int countCh = 0; //line column counter

	//operators
	private final static String operators = "+-*^/\\";

	// symbols
	public final static int function	=  0;
	public final static int word		=  1;
	public final static int numeral		=  2;
	public final static int open		=  3;
	public final static int close		=  4;
	public final static int plus		=  5;
	public final static int minus		=  6;
	public final static int times		=  7;
	public final static int over		=  8;
	public final static int power		=  9;
	public final static int separator	= 10;
	public final static int quote		= 11;
	public final static int dot      	= 12;
	public final static int divide      = 13;
	/**
	 * These codes are indexes into Symbol and bit positions in SyntaxValidator's operator mask, so
	 * they must match Symbol's order and stay below 64.
	 */
	public final static int eofSy		= 14;
	
	//MAPS
	HashMap<String, Map.Entry<Integer, Integer>> mapFunctions;
	/**
	 * Keys are variable names wrapped in single quotes, plus pi. The values are not read anywhere
	 * in this class.
	 */
	HashMap<String, String> mapVariables;
	/**
	 * Constants scanned as plain words; pi is the only one registered.
	 */
	HashMap<String, String> mapConstants;
	
    /**
     * Entry i is the display text of symbol code i, used in "Expected" messages.
     */
    public final static String Symbol[] = {
		"<function>", "<word>", "<numeral>",
		"(", ")", "+", "-", "*", "/", "^", ",",
		"'", ".", "\\", "<eof>"
	};
  
	public LexicalValidator(IValidationErrorQueue errorQueue){
	    init();
	    this.errorQueue = errorQueue;
	    mapVariables = new HashMap<String,String>();
	    mapConstants = new HashMap<String,String>();
	    
	}
	  
	/**
	 * Add recognized variables to the valid variables
	 */
	public void setVariables(String[] variables){
	    ArrayList<String> constants = new ArrayList<String>();
	    constants.add("pi");
	  
	    mapVariables.clear();
	    // With a null array the variable map stays empty, so quoted names then pass only under
	    // IGNORE_VARS.
	    if(variables != null){
	    	for (int i=0; i < constants.size(); i++){
	    		mapVariables.put(constants.get(i), "false");
	    	}
	    	for (String element: variables){
	    		// Quotes are added because the scanner keeps them in the token text, so 'x' in an
	    		// expression matches the key built from x.
	    		mapVariables.put("'"+element+"'", "false");
	    	}
	    }
	    // Constants are rebuilt on every call, whatever the variables argument.
	    mapConstants.clear();
	    for (int i=0; i < constants.size(); i++){
	    	mapConstants.put(constants.get(i), "false");
	    }    
	}

	/**
	*  Add recognized functions to the valid functions
	*/
	public void setFunctions(IExpressionFnc[] functions){
	    mapFunctions = new HashMap<String, Map.Entry<Integer,Integer>>();
	  
	    for(IExpressionFnc f:functions) {
	    	// Each entry's key is the minimum and its value the maximum parameter count. A later
	    	// function with the same name replaces an earlier one.
	    	mapFunctions.put(f.getFncName(), new AbstractMap.SimpleEntry<Integer, Integer>(f.minNumberOfParameters(),f.maxNumberOfParameters()));
	    }
	}

	public void setParsingOptions(int flags){
		this.flags = flags;	  	  
	}
	  
	/**
	 * Resets all scan state so one instance can scan a new expression. Putting sy back to -1 lets
	 * insymbol run again after an earlier eof.
	 */
	private void init(){
      sy = -1;
      ch = ' ';
      buffer = new byte[1];
      eof = false;
      checkVars = true;
      theWord = "<?>";
      theFunction = "<?>";
      theNumber = "<?>";
      countCh = 0;
	}
  
	public int sy(){
      return sy;
	}
	  
	public boolean eoi(){
	      if (sy == eofSy) return true;
	      else return false;
	   }

	public String theWord(){
	      return theWord;
	}
	  
	public String theFunction(){
	      return theFunction;
	}
	  
	public String theNumber(){
		  return theNumber;
	}

	/**
	 * Reads the first token at once, so callers find the first symbol in sy before asking for the
	 * next.
	 */
	public void parse(String expression){
	      init();
	      this.expression = expression;
	      insymbol();
	}
	  
	/**
	 * Scans one token starting at ch and sets sy, and does nothing more once eof has been
	 * returned. Quoted text becomes a variable and letters start a function or constant name.
	 * Digits, or a '.' before a digit, start a number; anything else is a one-character symbol.
	 */
	public void insymbol(){
	      int symbolCh;
	  
	      if (sy == eofSy) { return; }
	      while (ch == ' ') nextChar();
	      if (eof) sy = eofSy;
	      else{
	    	  // The quotes stay in the token, and inner spaces are kept, so 'x y' yields the text
	    	  // 'x y'.
	    	  if (ch == '\'') {
	    		  StringBuffer w = new StringBuffer();
	    		  w.append(ch);
	    		  nextChar();
	    		  while (ch != '\'' && !eof) {
	    			  w.append(ch);
	    			  nextChar();
	    		  }
	    		  // sy = quote has no case in SyntaxValidator, so the parser also reports a
	    		  // missing operand.
	    		  if (eof) {
	    			  sy = quote;
	    			  theWord = w.toString();
	    			  error("Invalid character sequence, missed ['].", w.toString().length()-1);
	    		  } else {
	    			  w.append(ch);
	    			  nextChar();
	    			  checkVariable(w);
	    		  }
	    	  } else 
	    		  if (Character.isLetter(ch)) {
	    			  StringBuffer w = new StringBuffer();
	    			  while (Character.isLetterOrDigit(ch)) {
	    				  w.append(ch); 
	    				  nextChar();
	    			  }
	    		  
	    			  // nx is scanned as a single word token whose text is the quoted name inside
	    			  // its parentheses.
	    			  if (w.toString().equals("nx")){
	    				  isSpecialFunctionNx(w);
	    			  } else {
	    				  isFunctionOrConstant(w);
	    			  }
	    		  } else 
	    			  if (canBeANumber()) {
	    				  StringBuffer n = new StringBuffer();
	    				  // Numbers take in letters too and are checked afterwards. A sign is kept
	    				  // only right after E or e, so 1e-3+2 scans 1e-3 and stops at the plus.
	    				  while (Character.isLetterOrDigit(ch) || ch == '.' || ch == 'E' || ch == 'e' || ch == '-' || ch =='+') {
	    					  if ((ch == '-') || (ch == '+')){
	    						  // n is never empty here, because the first character taken was a
	    						  // digit or a dot.
	    						  if ((n.charAt(n.length()-1) == 'E') || (n.charAt(n.length()-1) == 'e')){
	    							  n.append(ch);
	    							  nextChar();
	    						  } else {
	    							  break;
	    						  }
	    					  } else {
	    						  n.append(ch);			
	    						  nextChar();
	    					  }
	    				  }
	    				  checkNumber(n);
	    			  } else {
	    				  // With MTR_OPERATOR, a dot before an operator, as in a.*b, is skipped.
	    				  // If the character before the dot is already an operator, as in a+.*b,
	    				  // an error is pushed instead.
	    				  if((ch == '.') && ((flags&IValidator.MTR_OPERATOR) == IValidator.MTR_OPERATOR)){//if matrix operations
	    					  if((countCh>1)&&(operators.indexOf(expression.charAt(countCh-2))>=0)) {	    						  
	    						  error("Invalid operator preceeding symbol:["+ch+"] ",1);
	    						  nextChar();
	    						  return;
	    					  }
	    					  nextChar();
	    				  }
	    				  // The symbol is saved before advancing, so ch can be compared with the
	    				  // following character for duplicates.
	    				  symbolCh = ch;			
	    				  nextChar();
	    				  switch (symbolCh) {
	    				  case '(':
	    					  sy = open;
	    					  break;
	    				  case ')':
	    					  sy = close;
	    					  break;
	    				  case '+':
	    					  sy = plus;
	    					  // Only an immediately adjacent repeat counts, as in a++b, because
	    					  // spaces have not yet been skipped at this point.
	    					  if (symbolCh == ch) 
	    						  error("Duplicated symbol:["+(char)symbolCh+"] ",1);
	    					  break;
	    				  case '-':
	    					  sy = minus;
	    					  if (symbolCh == ch) 
	    						  error("Duplicated symbol:["+(char)symbolCh+"] ",1);
	    					  break;
	    				  case '*':
	    					  sy = times;
	    					  break;
	    				  case '\\':
	    					  sy = divide;
	    					  break;
	    				  case '/':
	    					  sy = over;
	    					  break;
	    				  case '^':
	    					  sy = power;
	    					  break;
	    				  case ',':
	    					  sy = separator;
	    					  break;
	    				  default:
	    					  error("Bad symbol:["+(char)symbolCh+"] ",1);
	    				  }
	    				  

	    			}
	      }
	   }

	   /**
	    * Handles letter-started names other than nx. A registered function gives sy = function,
	    * and a registered constant turns the token into a word. Otherwise sy stays function and an
	    * error is pushed.
	    */
	   private Boolean isFunctionOrConstant(StringBuffer w) {
	      sy = function;
	      theFunction = w.toString();
	  
	      //searching in recognized functions
	      if (mapFunctions.containsKey(w.toString())) {
	    	  return true;
	      }
	  
	      //searching in recognized constants
	      if (mapConstants.containsKey(w.toString())) {
	    	  sy = word;
	    	  theWord = w.toString();
	          return true;
	      }

	      error("Invalid function or constant name.", w.toString().length()-1);
	      return false;
}

	   
	   /**
	    * Used for quoted names and for the name inside nx(...). The token is always a word; the
	    * map only decides whether an error is pushed.
	    */
	   private Boolean checkVariable(StringBuffer w) {
	      sy = word;
	      theWord = w.toString();
	  
		  if((flags&IValidator.IGNORE_VARS) == IValidator.IGNORE_VARS){
			  return true;
		  }

		  if (mapVariables.containsKey(w.toString())) {
			  return true;
		  }

		  error("Invalid variable name.", w.toString().length()-1);
		  return false;
	  }

	  /**
	   * The token stays a numeral even when Double.parseDouble rejects it, as with 12ab, so
	   * parsing goes on.
	   */
	  private Boolean checkNumber(StringBuffer w) {
	      sy = numeral;
	      theNumber = w.toString();
	      try {
	    	  Double.parseDouble(w.toString());
	      } catch(NumberFormatException e) {
	    	  error("Invalid number.", w.toString().length()-1);
	    	  return false;
	      }
	      return true;
	  }

	  /**
	   * Expects nx('name'), where '(' follows nx directly and spaces are allowed after '(' and
	   * around the quoted name. Each failure sets sy to the symbol that was missing and returns.
	   */
	  private Boolean isSpecialFunctionNx(StringBuffer w) {
		  if (ch != '(') {
			  sy = open;
			  theWord = w.toString();
			  error("Invalid character sequence, missed [(].", w.toString().length()-1);
			  return false;
		  }
		  w.append(ch);
		  nextChar();
	  
		  while (ch == ' ') {
			  nextChar();
		  }
	  
	      StringBuffer varName = new StringBuffer(); 
	      if (ch != '\'') {
	    	  sy = quote;
	          theWord = w.toString();
	          error("Invalid character sequence, missed [\'].", w.toString().length()-1);
	          return false;
	      }
	      w.append(ch);
	      varName.append(ch);
	      nextChar();
	  
	      while (ch != '\'' && !eof) {
	        w.append(ch);
	        varName.append(ch);
	        nextChar();
	      }
	      if (eof) {
	        sy = quote;
	        theWord = w.toString();
	        error("Invalid character sequence, missed [\'].", w.toString().length()-1);
	        return false;
	      }
	      w.append(ch);
	      varName.append(ch);
	      nextChar();

	      while (ch == ' ') { 
	        nextChar();
	      }

	      if (ch != ')') {
	        sy = close;
	        theWord = w.toString();
	        error("Invalid character sequence, missed [)].", w.toString().length()-1);
	        return false;
	      }
	      w.append(ch);

		  // Only the quoted name, not the nx( ) wrapper, is checked and becomes theWord.
		  checkVariable(varName);
	      nextChar();
	      return true;
	  }

	  /**
	   * At the end, ch stays '@' and eof is set, but countCh still grows past the length.
	   */
	  private void nextChar(){
		  ch = '@';
		  if (sy == eofSy) return;
		  if(countCh >= expression.length()){
			  eof = true;
		  }else{
			  ch = expression.charAt(countCh);
			  if((ch == '\n') || (ch == '\t')){
				  ch = ' ';
			  }
		  }
		  countCh++;
	  }
	  
	  /**
	   * Looks one character ahead without consuming it, since expression.charAt(countCh) is the
	   * character after ch.
	   */
	  private boolean canBeANumber(){
		  if( Character.isDigit(ch)) return true;
		  if ((ch == '.')){
			  char next = '\0';
			  if(countCh < expression.length())
				  next = expression.charAt(countCh);
			  if( Character.isDigit(next)) return true;				  
		  }
		  return false;
	  }
	   
	   //ERRORS
	   public void error(String msg, int chNumber){
		   // Counts back chNumber from countCh-1. For a#b, after '#' is read countCh is 3, so the
		   // position is 3-1-1 = 1, the '#'.
		   this.errorQueue.push(new ValidationError(ValidationError.LEXICAL, msg, (countCh-1-chNumber), chNumber ));
	   }
}
