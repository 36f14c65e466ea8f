package eu.zenladex.utils.expression;

/**
 * Thrown when a parsed expression cannot be evaluated, e.g. because a variable it needs has not
 * been given a value.
 */
public class EvaluationException extends Exception {
    private static final long serialVersionUID = -3194712930548206273L;

    public EvaluationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so it shows in stack traces.
     */
    public EvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
