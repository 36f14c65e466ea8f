package eu.zenladex.block;

/**
 * Thrown when a requested block (e.g. the current project) cannot be found.
 */
public class BlockNotFoundException extends Exception {
	/**
	 * Fixed serialization identifier.
	 */
	private static final long serialVersionUID = 4702519837165263905L;

	/**
	 * The message is passed on unchanged as the exception detail.
	 */
	public BlockNotFoundException(String message) {
		super(message);
	}
}
