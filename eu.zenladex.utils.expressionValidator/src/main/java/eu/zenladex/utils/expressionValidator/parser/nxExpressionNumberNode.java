/*
 * Holds a numeral's text as scanned, including text Double.parseDouble rejected.
 */
package eu.zenladex.utils.expressionValidator.parser;

class nxExpressionNumberNode extends NodeValidator {
	private final String n;
	
	public nxExpressionNumberNode(String n) {
		this.n = n;
	}

	public String getN() {
		return n;
	}
	
	
}
