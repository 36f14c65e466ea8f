/*
 * Builds an SWT form that edits a ConfidenceFilter in place. It offers a column combo limited to
 * numeric columns of the filter's view, labels for the sample count, mean and standard deviation,
 * and a spinner for the confidence in percent. The listeners write each choice straight into the
 * filter through its setters and then refresh the labels. Those labels show the statistics stored
 * by the filter's last process run; nothing is recomputed here. Decorations flag a missing column
 * or an out-of-range level.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.IColumn;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class ConfidenceFilterEditor implements IEditable {
	/**
	 * Every widget change is written to this filter at once; there is no separate apply step.
	 */
	private final ConfidenceFilter filter;
	
	public ConfidenceFilterEditor(ConfidenceFilter filter) {
		this.filter = filter;
	}
		
	@Override
	public Composite createEditor(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two grid columns: the combo and the title span both, and each other row is a label
		// followed by its value.
		composite.setLayout(new GridLayout(2, false));
		
		ComboViewer colSelector = new ComboViewer(composite);
		Combo colCombo = colSelector.getCombo();
		colCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		ControlDecoration colValidation = new ControlDecoration(colCombo, SWT.LEFT | SWT.TOP);
		colValidation.setImage(SwtUtils.getFieldDecorationRequired().getImage());
		// The required marker is shown only while no column is selected.
		colValidation.hide();
		colSelector.setContentProvider(ArrayContentProvider.getInstance());
		colSelector.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object e) {
				IColumn<?> col = (IColumn<?>) e;
				return col.getName();
			}
		});

		// Mirrors the kind check in process, so only columns the filter can act on are offered.
		colSelector.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object e) {
				if (e == null) return false;
				Class<?> cls = ((IColumn<?>) e).getKind();
				if ((cls != Double.class) && (cls != Integer.class)) return false; 
				return true;
			}
		});
				
		// The input is set after the filter is added, so the restriction applies from the start.
		colSelector.setInput(filter.getView().getColumns());

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblTitle.setText("Distribution Statistics:");
		
		Label lblSize = new Label(composite, SWT.NONE);
		lblSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSize.setText("\tNumber of Samples:");
		
		Label valSize = new Label(composite, SWT.NONE);
		valSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The blank text gives the value label some initial width before updateCanvas fills it.
		valSize.setText("       ");

		Label lblMean = new Label(composite, SWT.NONE);
		lblMean.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblMean.setText("\tMean value:");
		
		Label valMean = new Label(composite, SWT.NONE);
		valMean.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		valMean.setText("        ");

		Label lblStd = new Label(composite, SWT.NONE);
		lblStd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblStd.setText("\tStandard Deviation:");
		
		Label valStd = new Label(composite, SWT.NONE);
		valStd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		valStd.setText("        ");

		Label lblThreshold = new Label(composite, SWT.NONE);
		lblThreshold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblThreshold.setText("Confidence Interval (%): ");
		Spinner spnThreshold = new Spinner(composite, SWT.BORDER);
		spnThreshold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		spnThreshold.setMaximum(0);
		spnThreshold.setMaximum(10000);
		spnThreshold.setDigits(2);
		// The stored level is rounded to the nearest hundredth of a percent, so 0.12345 shows as
		// 12.35.
		spnThreshold.setSelection((int) Math.round(10000.0 * filter.getConfidence()));
		// The arrows step by 0.50 percent and a page by 1.00 percent.
		spnThreshold.setPageIncrement(100);
		spnThreshold.setIncrement(50);
		ControlDecoration spnValidation = new ControlDecoration(spnThreshold, SWT.LEFT|SWT.TOP);
		spnValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		spnValidation.hide();
		
		colSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection leaves the filter's column as it was and only shows the
				// required marker.
				if (!event.getSelection().isEmpty()) {
					IColumn<?> column = (IColumn<?>) (((IStructuredSelection)event.getSelection()).getFirstElement());
					filter.setColumn(column);
					colValidation.hide();
				}
				else colValidation.show();
				// The labels are refreshed from the statistics the filter last stored; they change
				// only after process runs again.
				updateCanvas(valSize, valMean, valStd);
			}
		});
		
		spnThreshold.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is in hundredths of a percent, so 9500 (shown 95.00, or 95,00 in a
				// comma locale) becomes 0.95. An invalid value is still stored on the filter, so
				// validate() can report it.
				String value = spnThreshold.getText().trim();
				// An emptied field clears the confidence, which validate then reports as not set.
				if (value.isEmpty()) {
					filter.setConfidence(null);
					spnValidation.hide();
				}
				else {
					try {
						double doubleValue = spnThreshold.getSelection()/10000.0;
						filter.setConfidence(doubleValue);
						if ((0.0 <= doubleValue) && (doubleValue <= 1.0)) spnValidation.hide();
						else {
							spnValidation.setDescriptionText("Must be included between 0 and 100");
							spnValidation.show();								
						}
					}
					catch (NumberFormatException e1) {
						filter.setConfidence(null);
						spnValidation.setDescriptionText("Number bad formatted");
						spnValidation.show();
					}
				}
				updateCanvas(valSize, valMean, valStd);
			}
		});
		
		if (filter.getColumn() != null) {
			// Setting the selection from code also notifies the listener above, so the filter and
			// the marker stay in step.
			colSelector.setSelection(new StructuredSelection(filter.getColumn()), true);
			updateCanvas(valSize, valMean, valStd);
		}
		else colValidation.show();
		
		return composite;
	}

	/**
	 * %g prints six significant digits, so a mean of 2.5 shows as "2.50000".
	 */
	private void updateCanvas(Label valSize, Label valMean, Label valStd) {
		valSize.setText(Integer.toString(filter.getnSamples()));
		valMean.setText(String.format("%g", filter.getvMean()));
		valStd.setText(String.format("%g", filter.getvStd()));
	}

}
