package eu.zenladex.utils.expressionValidator.error;

import eu.zenladex.utils.expressionValidator.IValidationErrorQueue;

import java.util.ArrayDeque;

/**
 * First-in-first-out queue of the errors found by one validation; pop gives null when it is empty.
 */
public class ValidationErrorQueue implements IValidationErrorQueue{
	private final ArrayDeque<ValidationError> errors = new ArrayDeque<ValidationError>();

	@Override
	public void push(ValidationError error){
		// ArrayDeque rejects null elements, so a null error throws NullPointerException.
		errors.addLast(error);
	}

	@Override
	public ValidationError pop(){
		// pollFirst returns null on an empty deque instead of throwing.
		return errors.pollFirst();
	}

	@Override
	public void clear(){
		errors.clear();
	}

	@Override
	public boolean isEmpty(){
		return errors.isEmpty();
	}
}
