/*
 * Gives deserialization code access to a view, the table behind it, and that table's columns by
 * name. The table is taken from the view once, at construction.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.serialize.ICmdUnpackerHelper;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.IView;

public class TableUnpackerHelper implements ICmdUnpackerHelper {
    private final ITable table;

    private final IView view;

    public TableUnpackerHelper(final IView view) {
        this.view = view;
        table = view.getTable();
    }

    public ITable getTable() {
        return table;
    }

    public IView getView() {
        return view;
    }

    public IColumn<?> getColumn(String name) {
        return table.getColumn(name);
    }

    /**
     * Returns a lazy Guava view: nothing is looked up now, and each iteration looks every name up
     * in the table again at that time.
     */
    public Iterable<IColumn<?>> getColumns(Iterable<String> names) {
        return Iterables.transform(names, new Function<String, IColumn<?>>() {

            @Override
            public IColumn<?> apply(String name) {
                return table.getColumn(name);
            }
        });
    }

}
