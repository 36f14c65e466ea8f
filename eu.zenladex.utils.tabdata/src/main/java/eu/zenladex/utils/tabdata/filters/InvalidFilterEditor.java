/*
 * Builds a one-column check list of the view's columns whose check marks mirror the
 * InvalidFilter's column set. The check state provider reads each box from the filter's getCols,
 * and toggling a box calls addCol or removeCol on the filter. The filter is therefore the only
 * store of the chosen columns and the widget keeps no copy. The input is set last, once the
 * providers and listener are in place.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.utils.tabdata.IColumn;

import java.util.Set;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class InvalidFilterEditor implements IEditable {

	/**
	 * The filter being edited; each check change is written straight into it.
	 */
	private final InvalidFilter predicate;

	public InvalidFilterEditor(final InvalidFilter predicate) {
		this.predicate = predicate;
	}

	@Override
	public Composite createEditor(final Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		final CheckboxTableViewer tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// TableColumnLayout lays out the table inside the composite it is set on, which is why the
		// viewer gets a composite of its own.
		TableColumnLayout colLayout = new TableColumnLayout();
		composite.setLayout(colLayout);

		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((IColumn) element).getName();
			}

		});
		column.getColumn().setText("Column");
		// The weight sizes the only column from the table's width instead of a fixed pixel width.
		colLayout.setColumnData(column.getColumn(), new ColumnWeightData(60));

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		tableViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				// No tri-state boxes: a column is either in the filter's set or not.
				return false;
			}

			@Override
			public boolean isChecked(Object element) {
				Set<IColumn<?>> cols = predicate.getCols();
				// Membership is looked up again on each refresh, so the boxes follow the filter's
				// set rather than a cached state.
				return cols.contains(element);
			}
		});

		tableViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				IColumn<?> col = (IColumn<?>) event.getElement();
				if (event.getChecked()) {
					predicate.addCol(col);
				} else {
					predicate.removeCol(col);
				}
				// Refreshing the element makes the viewer ask isChecked again, so the box shows
				// what the filter now holds.
				tableViewer.refresh(col, true);
			}
		});

		// Set after the providers so the first fill already uses them for labels and check marks.
		tableViewer.setInput(predicate.getView().getColumns());

		return composite;
	}
}
