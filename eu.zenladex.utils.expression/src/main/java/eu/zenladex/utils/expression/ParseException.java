/*
 * Checked exception carrying one or more parse error lines; its message joins them with newlines,
 * so two errors give a two-line message.
 */
package eu.zenladex.utils.expression;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

public class ParseException extends Exception {
    private static final long serialVersionUID = 4087516634652795188L;
    private final Iterable<String> errors;

    public ParseException(String error) {
        this(ImmutableList.of(error));
    }

    public ParseException(Iterable<String> errors) {
        super(Joiner.on("\n").join(errors));
        this.errors = errors;
    }

    public Iterable<String> getErrors() {
        return errors;
    }
}
