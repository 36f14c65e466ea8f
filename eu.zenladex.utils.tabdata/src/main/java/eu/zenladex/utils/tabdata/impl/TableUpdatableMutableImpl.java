/*
 * Updatable table whose update callbacks receive every row rather than only the changed ones: all
 * current rows are reported as about to be removed before the update, and all rows after it are
 * reported as added. Lock and refresh-listener handling are the same as in the parent.
 */
package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.Row;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Updatable table that reports all its rows as removed and added again on each update
 */
public class TableUpdatableMutableImpl extends TableUpdatableImpl {

    static final String serializedClassName = "eu.zenladex.tables.TableUpdatableMutable";

    @Override
    public void provideUpdate(Optional<Map<String, Object>> newData,
            LambdaUtils.ParametrizedCallable<Iterable<Row>> aboutToRemove,
            LambdaUtils.ParametrizedCallable<Iterable<Row>> added) {
        if (isLocked())
            return;
        newData.ifPresent(data -> {
            aboutToRemove.call(getRows());
            doUpdate(data);
            // The set returned by doUpdate is ignored; the whole row set is passed instead,
            // wrapped read-only.
            added.call(Collections.unmodifiableSet(getRows()));
        });
        notifyRefreshListeners();
    }
}
