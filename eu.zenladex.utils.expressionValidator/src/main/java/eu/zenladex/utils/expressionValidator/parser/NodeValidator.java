package eu.zenladex.utils.expressionValidator.parser;

/**
 * Basic Node object that will be used in the formation of an AST for
 * an expression
 *
 */
class NodeValidator{ // all specific node types are extension of this root node
	
	/**
	 * The base check always passes; nxExpressionFunctNode overrides it to check argument counts.
	 */
	public boolean validate(){
		return true;
	}

}
