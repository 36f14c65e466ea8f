/*
 * Marks a parenthesised block or a function argument. opr is the open or separator code, and the
 * stored node is the last one parsed inside, or null.
 */
package eu.zenladex.utils.expressionValidator.parser;

class nxExpressionBlockNode extends NodeValidator {
	private final int opr;
	private final NodeValidator parent;

	public nxExpressionBlockNode (int opr, NodeValidator prnt) {
		parent = prnt;
		this.opr = opr;
	}

	public int getOpr() {
		return opr;
	}

	public NodeValidator getParent() {
		return parent;
	}
}
