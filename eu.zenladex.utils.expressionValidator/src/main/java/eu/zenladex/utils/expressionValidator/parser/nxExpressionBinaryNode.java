/*
 * Records a binary operator, given as a LexicalValidator symbol code, with its operands; the left
 * side is null for a leading operator, as in -a.
 */
package eu.zenladex.utils.expressionValidator.parser;

class nxExpressionBinaryNode extends NodeValidator {
	private final int opr;
	private final NodeValidator lft;
	private final NodeValidator rgt;

	public nxExpressionBinaryNode (int opr, NodeValidator lft, NodeValidator rgt) {
		this.opr = opr;
		this.lft = lft;
		this.rgt = rgt;
	}

	public int getOpr() {
		return opr;
	}

	public NodeValidator getLft() {
		return lft;
	}

	public NodeValidator getRgt() {
		return rgt;
	}
	
	
}
