package eu.zenladex.utils.exceptions;

/**
 * Exception thrown whenever an operation is stopped by the user.
 * Can be thrown while attempting the operation or preparing the data on which
 * to execute it.
 */
public class CancelException extends Exception {
	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 3011171006799606088L;
	
	/**
	 * Builds a new CancelException with the default message indicating
	 * that the active operation has been cancelled by the user
	 */
	public CancelException() {
		// Default message for a plain user cancel.
		super("The operation has been cancelled by the user");
	}
	
	/**
	 * Builds a new CancelException with a custom message
	 */
	public CancelException(String message) {
		super(message);
	}
}
