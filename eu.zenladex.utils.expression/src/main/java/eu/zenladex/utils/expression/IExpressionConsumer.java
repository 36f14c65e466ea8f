/*
 * Gets and sets an expression's text, and obtains an error message string.
 */
package eu.zenladex.utils.expression;

public interface IExpressionConsumer {
    public String getExpression();

    public void setExpression(String expression);

    public String obtainError();
}
