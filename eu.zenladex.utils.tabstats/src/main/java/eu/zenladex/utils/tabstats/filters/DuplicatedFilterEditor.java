/*
 * Shows every column of the filter's view in a one-column check list, where a checked column is
 * one the DuplicatedFilter uses to detect duplicates. The check state is read from the filter's
 * live column set each time a row is rendered. Each click adds or removes that column through the
 * filter, which fires its property change.
 */
package eu.zenladex.utils.tabstats.filters;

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

public class DuplicatedFilterEditor implements IEditable {

	private final DuplicatedFilter filter;
	
	public DuplicatedFilterEditor(DuplicatedFilter filter) {
		this.filter = filter;
	}

	@Override
	public Composite createEditor(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		final CheckboxTableViewer tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// TableColumnLayout sizes the table's single column from the weight given below.
		TableColumnLayout colLayout = new TableColumnLayout();
		composite.setLayout(colLayout);
		TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.NONE);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IColumn<?>)element).getName();
			}
		});
		col.getColumn().setText("Column");
		colLayout.setColumnData(col.getColumn(), new ColumnWeightData(60));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				Set<IColumn<?>> cols = filter.getCols();
				return cols.contains(element);
			}
		});
		tableViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				IColumn<?> col = (IColumn<?>)event.getElement();
				if (event.getChecked()) {
					filter.addCol(col);
				} else {
					filter.removeCol(col);
				}
				// Re-reads this row's check state from the provider, so the box matches what the
				// filter actually holds after the change.
				tableViewer.refresh(col, true);
			}
		});
		// All view columns are listed, not only the selected ones; ArrayContentProvider accepts
		// either an array or a collection as input.
		tableViewer.setInput(filter.getView().getColumns());
		return composite;
	}

}
