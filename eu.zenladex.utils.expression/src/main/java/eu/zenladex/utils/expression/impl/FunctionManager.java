/*
 * Keeps a registry from names to Function objects, filled through the constructor and addFunction,
 * and runs a function by name. evaluate turns a null name, an unknown name or an Exception thrown
 * by the function into a reported error and a NaN result instead of throwing.
 */
package eu.zenladex.utils.expression.impl;

import com.google.common.collect.Maps;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.expression.Function;

import java.util.Map;

public class FunctionManager {
    private final Map<String, Function> functions = Maps.newHashMap();

    public FunctionManager(final Iterable<Function> functions) {
        for (final Function fnc : functions) addFunction(fnc);
    }

    public void addFunction(final Function func) {
        final String name = func.getName();
        // A duplicate name is reported, and the first registration stays in place.
        if (functions.containsKey(name))
            ErrorReport.reportWithStack("Function " + name + " already registered");
        else
            functions.put(name, func);
    }

    public Function getFunction(final String name) {
        return functions.get(name);
    }

    public double evaluate(final String name, final double[] params) {
        try {
            if (name == null) {
                ErrorReport.reportWithStack("Null name");
                return Double.NaN;
            }
            final Function fnc = getFunction(name);
            if (fnc == null) {
                ErrorReport.reportWithStack("Function not found: " + name);
                return Double.NaN;
            }
            return fnc.eval(params);

        } catch (final Exception e) {
            // This catches only Exception, so an Error raised inside the function still
            // propagates.
            ErrorReport.report("Runtime error executing " + name, e);
            return Double.NaN;
        }
    }
}
