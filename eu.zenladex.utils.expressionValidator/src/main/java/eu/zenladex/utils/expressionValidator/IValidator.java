package eu.zenladex.utils.expressionValidator;

/**
 * The <code>IValidator</code> interface must be implemented by all objects
 * that want to be a validator.
 *
 */
public interface IValidator{

	/**
	 * Bit flags for setParsingOptions, combined with bitwise OR; the lexer tests MTR_OPERATOR and
	 * IGNORE_VARS with a bitwise AND.
	 */
	public static final int PRM_OPERATOR = 2;
	public static final int MTR_OPERATOR = 4;
	public static final int IGNORE_VARS = 8;

	public void setVariables(String[] variables);

	public void setFunctions(IExpressionFnc[] fnc);

	public void setParsingOptions(boolean checkDependences, int flags);

	public void parse(String expression);

	public IValidationErrorQueue getErrorQueue();
}
