/*
 * Unchecked exception for serialization failures that carries a REASON value (WRONG_CLASS,
 * OLD_VERSION or UNKNOWN), so callers can branch on the kind of failure.
 */
package eu.zenladex.utils.serialize;

public class SerializeException extends RuntimeException {
	private static final long serialVersionUID = 5541866560235054232L;

	public enum REASON {
		WRONG_CLASS, OLD_VERSION, UNKNOWN
	}

	private final REASON reason;

	public SerializeException(final String message, REASON reason) {
		super(message);
		this.reason = reason;
	}

	public SerializeException(final String message, REASON reason, final Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public REASON getReason() {
		return reason;
	}

}
