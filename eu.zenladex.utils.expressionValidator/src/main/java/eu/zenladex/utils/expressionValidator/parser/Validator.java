/*
 * Implements IValidator as a facade that owns one error queue and one LexicalValidator. It passes
 * variables, functions and flags to the lexer, and each parse runs a fresh SyntaxValidator over
 * that shared lexer. Configuration must come before parse. The queue is cleared at the start of
 * every parse, so its contents hold only for the latest expression.
 */
package eu.zenladex.utils.expressionValidator.parser;

import eu.zenladex.utils.expressionValidator.IExpressionFnc;
import eu.zenladex.utils.expressionValidator.IValidationErrorQueue;
import eu.zenladex.utils.expressionValidator.IValidator;
import eu.zenladex.utils.expressionValidator.error.ValidationError;
import eu.zenladex.utils.expressionValidator.error.ValidationErrorQueue;

public class Validator implements IValidator{
	private String[] variables; 
	private boolean checkDependences; 
	private final ValidationErrorQueue errorQueue;        // Object that keeps Validation Errors.
	private final LexicalValidator lexical;
	
	/** 
	 * Creates a new Validator
	 */
	public Validator(){
		super();
		this.errorQueue = new ValidationErrorQueue();
		this.lexical = new LexicalValidator(errorQueue);
	}
	
	@Override
	public void setVariables(String[] variables){
		lexical.setVariables(variables);
		
		// A copy is kept for the usage check in parse.
		this.variables = new String[variables.length];
		for (int i = 0; i < variables.length; i++){
			this.variables[i] = variables[i];
		}
	}
	
	@Override
	public void setFunctions(IExpressionFnc[] fnc){
		lexical.setFunctions(fnc);
	}
	
	
	@Override
	public void setParsingOptions(boolean checkDependences, int flags){
		this.checkDependences = checkDependences;
		lexical.setParsingOptions(flags);		
	}
    
	@Override
	public IValidationErrorQueue getErrorQueue(){
		return this.errorQueue;
	}
	
	@Override
	public void parse(String expression){
		this.errorQueue.clear();
		// An empty string yields only a WARNING, and no syntax check runs.
		if(expression.isEmpty()) {
			errorQueue.push(new ValidationError(ValidationError.WARNING, "Empty expression"));
			return;			
		}
		
		SyntaxValidator syntax = new SyntaxValidator(this.errorQueue, lexical);
		syntax.parse(expression);
		
		if(!checkDependences) return;
		
		for(short i=0;variables != null && i<variables.length;i++){
			// This is a plain substring test on the raw text: with variable x, the expression
			// 'xy'+1 counts x as used.
			if(expression.indexOf(variables[i])==-1){
				errorQueue.push(new ValidationError(ValidationError.WARNING, "Input '"+variables[i]+"' is not used by expression"));
			}
		}
	}

	
}
