package eu.zenladex.utils.exceptions;

/**
 * Thrown by all converter methods when the conversion performed in the method
 * cannot be made to work.
 */
public class ConversionException extends Exception {
	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -5106534204342536667L;

	public ConversionException (String message) {
		super(message);
	}
}
