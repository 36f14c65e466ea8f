/*
 * Collects lexer and parser syntax errors as text, in the order they arrive, instead of ANTLR's
 * default console printing.
 */
package eu.zenladex.utils.expression;

import com.google.common.collect.Lists;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

final class ErrorListener extends BaseErrorListener {
    private final List<String> errors = Lists.newLinkedList();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        // ANTLR counts lines from 1 and columns from 0, so an error at the very first character
        // reads 1:0 (symbol): message.
        errors.add(line + ":" + charPositionInLine + " (" + offendingSymbol + "): " + msg);
    }

    public Iterable<String> getErrors() {
        return errors;
    }

}
