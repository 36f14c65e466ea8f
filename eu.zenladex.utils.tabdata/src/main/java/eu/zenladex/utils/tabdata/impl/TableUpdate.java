/*
 * Immutable event describing one change to a table: a type code plus an optional column, view and
 * text detail. Static factories build each kind of event; the column-based factories report a null
 * column with a stack but still build the event. Events compare by type, by detail and by identity
 * of column and view, and print a short readable description.
 */
package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;

public class TableUpdate implements ITableListener.ITableUpdate {

    /**
     * Holds one of the type constants defined in the implemented update interface, such as
     * COLUMN_ADD or DATA_CHANGE.
     */
    private final int type;

    private final IColumn<?> col;

    private final IView view;

    /**
     * Set only by metadataChange, where it carries the metadata key; null for every other event.
     */
    private final String detail;

    public static ITableListener.ITableUpdate dataChange() {
        // Table-wide data change without a column, so toString prints just "Data change".
        return new TableUpdate(DATA_CHANGE, null, null);
    }

    public static ITableListener.ITableUpdate metadataChange(final IColumn<?> c, final String key) {
        // Unlike the other column factories, a null column is not reported here, and toString
        // prints no column name for it.
        return new TableUpdate(METADATA_CHANGE, c, null, key);
    }

    public static ITableListener.ITableUpdate dataChange(final IColumn<?> c) {
        if (c == null) {
            ErrorReport.reportWithStack("The column cannot be null");
        }
        return new TableUpdate(DATA_CHANGE, c, null);
    }

    public static ITableListener.ITableUpdate colAdd(final IColumn<?> c) {
        if (c == null) {
            ErrorReport.reportWithStack("The column cannot be null");
        }
        return new TableUpdate(COLUMN_ADD, c, null);
    }

    public static ITableListener.ITableUpdate colDel(final IColumn<?> c) {
        if (c == null) {
            ErrorReport.reportWithStack("The column cannot be null");
        }
        return new TableUpdate(COLUMN_DEL, c, null);
    }

    public static ITableListener.ITableUpdate colRename(final IColumn<?> c) {
        if (c == null) {
            ErrorReport.reportWithStack("The column cannot be null");
        }
        return new TableUpdate(COLUMN_RENAME, c, null);
    }

    public static ITableListener.ITableUpdate viewAdd(final IView view) {
        return new TableUpdate(VIEW_ADD, null, view);
    }

    public static ITableListener.ITableUpdate viewDelete(final IView view) {
        return new TableUpdate(VIEW_DEL, null, view);
    }

    public static ITableListener.ITableUpdate viewChange(final IView view) {
        return new TableUpdate(VIEW_CHANGE, null, view);
    }

    private TableUpdate(final int type, final IColumn<?> col, final IView view) {
        this(type, col, view, null);
    }

    private TableUpdate(final int type, final IColumn<?> col, final IView view, final String detail) {
        this.type = type;
        this.col = col;
        this.view = view;
        this.detail = detail;

    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public IColumn<?> getCol() {
        return this.col;
    }

    @Override
    public IView getView() {
        return view;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual factor 31; for dataChange(), where col, view and
        // detail are all null, the result is (31 + type) * 29791, that is times 31 cubed.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.type;
        result = prime * result + (this.col == null ? 0 : this.col.hashCode());
        result = prime * result + (view == null ? 0 : view.hashCode());
        result = prime * result + (detail == null ? 0 : detail.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final TableUpdate other = (TableUpdate) obj;
        if (this.type != other.type) {
            return false;
        }
        // Column and view compare by identity, not equals; this stays consistent with hashCode
        // because the same object always has the same hash.
        if (this.col != other.col) {
            return false;
        }
        if (this.view != other.view) {
            return false;
        }
        if (this.detail == null ? other.detail != null : !this.detail.equals(other.detail)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        switch (type) {
        case COLUMN_ADD:
            return "Added column " + col.getName();
        case COLUMN_DEL:
            return "Removed column " + col.getName();
        case COLUMN_RENAME:
            return "Renamed column " + col.getName();
        case VIEW_ADD:
            // Views are printed as their hash code in hexadecimal.
            return "Added view " + Integer.toHexString(view.hashCode());
        case VIEW_CHANGE:
            return "Changed view " + Integer.toHexString(view.hashCode());
        case VIEW_DEL:
            return "Deleted view " + Integer.toHexString(view.hashCode());
        case DATA_CHANGE:
            // A column-level data change appends the column name after a space; a table-wide one
            // appends nothing.
            return "Data change" + (col == null ? "" : " " + col.getName());
        case METADATA_CHANGE:
            return "Metadata change" + (col == null ? "" : " " + col.getName()) + ": " + detail;
        default:
            return "Unknown change";
        }
    }
}
