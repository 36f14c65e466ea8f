/*
 * Holds a word token's text: a quoted variable name or a constant.
 */
package eu.zenladex.utils.expressionValidator.parser;

class nxExpressionWordNode extends NodeValidator {
	private final String id;
	
	public nxExpressionWordNode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	
}
