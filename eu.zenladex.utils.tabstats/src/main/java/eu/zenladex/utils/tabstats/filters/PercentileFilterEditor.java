/*
 * Builds an SWT editor panel for a PercentileFilter with three inputs: a combo of the view's
 * numeric columns, an ascending checkbox and a percentile spinner. Each input writes its value
 * straight into the filter as soon as it changes, so there is no separate apply step. After every
 * change, and once when the panel is created, the panel recomputes the threshold. It uses the
 * table rows that pass only the view's predicates listed before this filter, and shows the result,
 * or "-" if computing it throws.
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.TableUtils;

import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class PercentileFilterEditor implements IEditable {
	/**
	 * The filter being edited; the listeners below change it in place while the user edits.
	 */
	private final PercentileFilter filter;

	public PercentileFilterEditor(PercentileFilter filter) {
		this.filter = filter;
	}

	@Override
	public Composite createEditor(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		composite.setLayout(gl_composite);

		ComboViewer comboViewer = new ComboViewer(composite);
		Combo combo = comboViewer.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final ControlDecoration colValidation = new ControlDecoration(combo, SWT.LEFT | SWT.TOP);
		colValidation.setImage(SwtUtils.getFieldDecorationRequired().getImage());
		colValidation.hide();
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object e) {
				return ((IColumn<?>) e).getName();
			}
		});
		// Only columns whose kind is exactly Double or Integer are listed, so other Number kinds
		// such as Long never appear, even though the selection listener would accept them.
		comboViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object e) {
				if (e == null) {
					return false;
				}
				Class<?> kind = ((IColumn<?>) e).getKind();
				if (kind != Double.class && kind != Integer.class) {
					return false;
				}
				return true;
			}
		});
		comboViewer.setInput(filter.getView().getColumns());
		// With no preset column the required-field marker is shown, matching the empty-selection
		// case in the listener.
		if (filter.getColumn() != null) {
			comboViewer.setSelection(new StructuredSelection(filter.getColumn()), true);
		} else {
			colValidation.show();
		}

		final Button btnAscending = new Button(composite, SWT.CHECK);
		btnAscending.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		btnAscending.setText("Ascending");
		btnAscending.setSelection(filter.isAscending());

		Label lblPercentile = new Label(composite, SWT.NONE);
		lblPercentile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblPercentile.setText("Percentile value:");
		final Spinner spnPercentile = new Spinner(composite, SWT.BORDER);
		spnPercentile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The spinner shows a percentage with two decimals; the filter stores a fraction
		spnPercentile.setMinimum(0);
		spnPercentile.setMaximum(10000);
		spnPercentile.setDigits(2);
		// With two digits, a page step of 500 moves 5.00 percent and a single step of 50 moves
		// 0.50 percent, within 0.00 to 100.00.
		spnPercentile.setPageIncrement(500);
		spnPercentile.setIncrement(50);
		final ControlDecoration spnValidation = new ControlDecoration(spnPercentile, SWT.LEFT | SWT.TOP);
		spnValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		spnValidation.hide();
		// Spinner units are hundredths of a percent, so a fraction of 0.25 shows as 2500, read as
		// 25.00.
		spnPercentile.setSelection((int) Math.round(100 * 100 * filter.getPercentile()));

		Label lblThreshold = new Label(composite, SWT.NONE);
		lblThreshold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblThreshold.setText("Percentile Threshold value is:");
		final Label valThreshold = new Label(composite, SWT.NONE);
		valThreshold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Fills the threshold label once before any listener exists, so the panel opens with the
		// current value.
		updateThreshold(valThreshold);

		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty or non-numeric selection only shows the marker; the filter keeps its
				// previous column, and the threshold is still refreshed from it.
				if (!event.getSelection().isEmpty()) {
					IColumn<?> column = (IColumn<?>) ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (Number.class.isAssignableFrom(column.getKind())) {
						@SuppressWarnings("unchecked")
						IColumn<? extends Number> numberColumn = (IColumn<? extends Number>) column;
						filter.setColumn(numberColumn);
						colValidation.hide();
					} else {
						colValidation.show();
					}
				} else {
					colValidation.show();
				}
				updateThreshold(valThreshold);
			}
		});

		btnAscending.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean ascending = btnAscending.getSelection();
				filter.setAscending(ascending);
				updateThreshold(valThreshold);
			}
		});
		
		spnPercentile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reverses the scaling used at setup: a selection of 2500 gives 2500 / 10000d =
				// 0.25. The double divisor keeps the fraction, where integer division would yield
				// 0.
				filter.setPercentile(spnPercentile.getSelection() / 10000d);
				updateThreshold(valThreshold);
			}
		});

		return composite;
	}

	/**
	 * Filters the table's rows through the predicates ahead of this filter and asks the filter for
	 * its threshold on them. The threshold is formatted with %g, so 12.5 shows as 12.5000. Any
	 * exception from filtering's result or the computation is caught and shown as "-".
	 */
	private void updateThreshold(final Label valThreshold) {
		ImmutableList<Row> filteredRows = TableUtils.computeFilters(filter.getView().getTable().getRows(),
				computePredicates());
		try {
			valThreshold.setText(String.format("%g", filter.computeThreshold(filteredRows)));
		} catch (Exception e) {
			valThreshold.setText("-");
		}
	}

	/**
	 * Collects the view's predicates in order up to, but not including, this filter, matched by
	 * identity. If the filter is not in the list, every predicate is returned.
	 */
	private Iterable<TableFilter> computePredicates() {
		List<TableFilter> predicates = Lists.newLinkedList();
		for (TableFilter p : filter.getView().getPredicates()) {
			if (p == filter) {
				return predicates;
			}
			predicates.add(p);
		}
		return predicates;

	}
}
