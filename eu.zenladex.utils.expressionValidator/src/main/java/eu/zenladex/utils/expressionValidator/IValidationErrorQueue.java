package eu.zenladex.utils.expressionValidator;

import eu.zenladex.utils.expressionValidator.error.ValidationError;

/**
 * The <code>IValidationErrorQueue</code> interface must be implemented by all objects
 * that want to hold results of validation.
 *
 */
public interface IValidationErrorQueue{

    /** 
     * Adds error at the end of the queue
     */
    public void push(ValidationError error);

    /** 
     * Takes the first error of the queue
     *
     * @return the error
     */
    public ValidationError pop();
    
    /** 
     * Clear the queue and delete all errors
     */
    public void clear();

    /** 
     * Indicates if the queue is empty
     *
     * @return boolean
     */
    public boolean isEmpty();
    
}
