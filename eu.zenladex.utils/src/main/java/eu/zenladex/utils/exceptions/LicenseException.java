/*
 * Checked exception for licensing failures; callers must supply the message, no default exists.
 */
package eu.zenladex.utils.exceptions;

/**
 * Exception related to licensing.
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 6755125665640391848L;
	
	public LicenseException (String message) {
		super(message);
	}
}
