/*
 * Builds an SWT checklist editor over a ParetoFilter's columns. It shows one row per numeric,
 * non-timestamp column of the filter's view, with a check box for membership in the frontier and
 * an editable ordering cell. Labels and check states are read back from the filter's live column
 * map. Every edit goes through addCol or removeCol and then refreshes the affected row, so the
 * table and the filter stay in step.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.types.Timestamp;
import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabstats.filters.ParetoFilter.Order;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class ParetoFilterEditor implements IEditable {

    private final ParetoFilter filter;

    public ParetoFilterEditor(ParetoFilter filter) {
        this.filter = filter;
    }

    /**
     * The composite is laid out by a TableColumnLayout, so the two column widths are given as
     * 60/40 weights rather than pixels.
     */
    @Override
    public Composite createEditor(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        CheckboxTableViewer tableViewer = CheckboxTableViewer.newCheckList(
                composite,
                SWT.FULL_SELECTION);

        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumnLayout colLayout = new TableColumnLayout();
        composite.setLayout(colLayout);

        TableViewerColumn nameCol = new TableViewerColumn(tableViewer, SWT.NONE);
        nameCol.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return ((IColumn<?>) element).getName();
            }
        });
        nameCol.getColumn().setText("Column");
        colLayout.setColumnData(nameCol.getColumn(), new ColumnWeightData(60));

        TableViewerColumn orderCol = new TableViewerColumn(tableViewer, SWT.NONE);
        orderCol.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                // Unchecked columns have no entry in the map and show an empty cell.
                Order order = filter.getCols().get(element);
                if (order == null) {
                    return "";
                }
                return order.toString();
            }
        });

        orderCol.getColumn().setText("Ordering");
        colLayout.setColumnData(orderCol.getColumn(), new ColumnWeightData(40));
        orderCol.setEditingSupport(new EditingSupport(orderCol.getViewer()) {

            private ComboBoxViewerCellEditor cellEditor;

            @Override
            protected boolean canEdit(Object element) {
                // Only checked columns can have their ordering changed, since an unchecked column
                // has no Order to edit.
                return filter.getCols().containsKey(element);
            }

            @Override
            protected void setValue(Object element, Object value) {
                // addCol replaces the existing Order in place and fires the property change; the
                // refresh redraws the new label.
                filter.addCol((IColumn<?>) element, (Order) value);
                tableViewer.refresh(element, true);
            }

            @Override
            protected Object getValue(Object element) {
                return filter.getCols().get(element);
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                // Read-only combo restricts the choice to the two Order constants, shown through
                // their toString labels. The previous edit's combo is done with, so it is disposed.
                if (cellEditor != null) {
                    cellEditor.dispose();
                }
                cellEditor = new ComboBoxViewerCellEditor(table, SWT.READ_ONLY);
                cellEditor.setContentProvider(ArrayContentProvider.getInstance());
                cellEditor.setLabelProvider(new LabelProvider());
                cellEditor.setInput(Order.values());
                // Preselects the column's current Order so the combo opens on it.
                cellEditor.setValue(filter.getCols().get(element));
                return cellEditor;
            }
        });

        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        tableViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object e) {
                // Offers only columns whose kind is a Number subtype and not a Timestamp subtype;
                // no other column can be checked.
                if (Number.class.isAssignableFrom(((IColumn<?>) e).getKind()) && !Timestamp.class.isAssignableFrom(((IColumn<?>) e).getKind())) {
                    return true;
                } else {
                    return false;
                }
            }

        });
        tableViewer.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                // Check state mirrors map membership, so a freshly built editor shows the filter's
                // current selection.
                return filter.getCols().containsKey(element);
            }
        });
        tableViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                IColumn<?> col = (IColumn<?>) event.getElement();
                if (event.getChecked()) {
                    // A newly checked column starts as maximise. Unchecking drops the column
                    // together with its Order.
                    filter.addCol(col, Order.greater);
                } else {
                    filter.removeCol(col);
                }
                tableViewer.refresh(col, true);

            }
        });

        // The input is every column of the filter's view; the viewer filter above narrows it to
        // the numeric ones.
        tableViewer.setInput(filter.getView().getColumns());
        return composite;
    };
}
