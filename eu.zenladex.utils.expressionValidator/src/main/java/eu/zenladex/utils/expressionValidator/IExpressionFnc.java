package eu.zenladex.utils.expressionValidator;

/**
 * The <code>IExpressionFnc</code> interface must be implemented by all objects
 * that want to model a math function.
 *
 */
public interface IExpressionFnc{

    /** 
     * Get the name of the function, placed in the expression to call the function
     *
     * @return	the String name
     */
    String getFncName();

    /** 
     * Expected minimun number of parameters of the function<br>
     * -1: means no minimun  
     *
     * @return minimun number of parameters
     */
    int minNumberOfParameters();

    /** 
     * Expected maximun number of parameters of the function<br>
     * 0: means no maximun  
     *
     * @return maximun number of parameters
     */
    int maxNumberOfParameters();
}
