package eu.zenladex.utils.exceptions;

/**
 * Thrown when a requested object cannot be found.
 */
public class ObjectNotFoundException extends Exception {
	/**
	 * Fixed serialization identifier.
	 */
	private static final long serialVersionUID = -842163924088708087L;
	
	public ObjectNotFoundException(String message) {
		super(message);
	}
}
