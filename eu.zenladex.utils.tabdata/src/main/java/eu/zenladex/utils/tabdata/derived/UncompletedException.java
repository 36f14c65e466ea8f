/*
 * Checked exception carrying one or more error strings, kept as given and also joined with
 * newlines into the exception message; a single string is wrapped in a one-element list.
 */
package eu.zenladex.utils.tabdata.derived;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

public class UncompletedException extends Exception {

	private static final long serialVersionUID = 4087516634652795188L;

	private final Iterable<String> errors;

	public UncompletedException(String error) {
		this(ImmutableList.of(error));
	}

	public UncompletedException(Iterable<String> errors) {
		super(Joiner.on("\n").join(errors));
		this.errors = errors;
	}

	/**
	 * @return the errors
	 */
	public Iterable<String> getErrors() {
		return errors;
	}

}
