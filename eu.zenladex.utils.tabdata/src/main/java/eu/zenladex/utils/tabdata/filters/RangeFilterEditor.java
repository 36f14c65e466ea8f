/*
 * Builds a two-column grid form that edits a RangeFilter in place: a combo of the view's numeric
 * columns and text fields for the minimum and maximum. The listeners write straight into the
 * filter, so there is no apply step. The combo sets or clears the column, and each text field
 * parses its text by the selected column's kind. A parse that fails shows an error decoration with
 * the parse message instead. The listeners are attached before the widgets are filled from the
 * filter's current values.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RangeFilterEditor implements IEditable {

	private final RangeFilter predicate;

	public RangeFilterEditor(final RangeFilter predicate) {
		this.predicate = predicate;
	}

	@Override
	public Composite createEditor(final Composite parent) {

		Composite c = new Composite(parent, SWT.NONE);
		// Each row is a right-aligned label followed by a field that takes the spare width.
		c.setLayout(new GridLayout(2, false));

		// row 1 -- column
		Label lblColumn = new Label(c, SWT.NONE);
		lblColumn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblColumn.setText("Column:");

		final ComboViewer column = new ComboViewer(c);
		Combo columnSel = column.getCombo();

		GridData cd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		columnSel.setLayoutData(cd);

		// Marks the combo as required; shown whenever no column is chosen.
		final ControlDecoration colValidation = new ControlDecoration(columnSel, SWT.LEFT | SWT.TOP);
		colValidation.setImage(SwtUtils.getFieldDecorationRequired().getImage());
		colValidation.hide();

		// rows 2 and 3 -- minimum and maximum
		Label lblMinimumValue = new Label(c, SWT.NONE);
		lblMinimumValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMinimumValue.setText("Minimum value:");

		final Text minText = new Text(c, SWT.BORDER);
		minText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final ControlDecoration minValidation = new ControlDecoration(minText, SWT.LEFT | SWT.TOP);
		// Error markers on the bound fields stay hidden until a parse fails; the failure message
		// becomes their description text.
		minValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		minValidation.hide();

		Label lblMaximumValue = new Label(c, SWT.NONE);
		lblMaximumValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMaximumValue.setText("Maximum value:");
		lblMaximumValue.setBounds(0, 0, 105, 17);

		final Text maxText = new Text(c, SWT.BORDER);
		maxText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final ControlDecoration maxValidation = new ControlDecoration(maxText, SWT.LEFT | SWT.TOP);
		maxValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		maxValidation.hide();

		// setup listeners
		column.setContentProvider(ArrayContentProvider.getInstance());
		column.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object e) {
				return ((IColumn) e).getName();
			}
		});
		// Only columns whose kind is Number or a subtype are offered. Date and Time values are
		// passed to setMin, which takes a Number, so those kinds pass too.
		column.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object e) {
				return Number.class.isAssignableFrom(((IColumn<?>) e).getKind());
			}
		});

		column.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object sel = ((IStructuredSelection) event.getSelection()).getFirstElement();
				// An empty selection clears the filter's column and shows the required marker.
				if (!event.getSelection().isEmpty()) {
					colValidation.hide();
					predicate.setColumn((IColumn) sel);
				} else {
					colValidation.show();
					predicate.setColumn(null);
				}
			}
		});

		minText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Trimmed text; a blank field means no bound, which clears the bound and any error
				// shown.
				String value = minText.getText().trim();
				if (value.isEmpty()) {
					predicate.setMin(null);
					minValidation.hide();
				} else {
					IColumn<?> col = predicate.getColumn();
					try {
						// The parser is picked by the column's exact kind. Double and Integer use
						// the standard parsers, while Date and Time parse against the column's
						// format pattern and throw IllegalStateException when the column has none.
						if (col.getKind() == Double.class) {
							predicate.setMin(Double.parseDouble(value));
						} else if (col.getKind() == Integer.class) {
							predicate.setMin(Integer.parseInt(value));
						} else if (col.getKind() == Date.class) {
							predicate.setMin(Date.valueOf(value, col.getFormat().map(f -> f.getPattern()).orElseThrow(IllegalStateException::new)));
						} else if (col.getKind() == Time.class) {
							predicate.setMin(Time.valueOf(value, col.getFormat().map(f -> f.getPattern()).orElseThrow(IllegalStateException::new)));
						} else {
							String msg = "Unsupported type: " + col.getKind();
							ErrorReport.report(msg);
							// Thrown so the catch below shows the message on the field.
							throw new IllegalArgumentException(msg);
						}
						minValidation.hide();
					} catch (Exception exc) {
						minValidation.setDescriptionText(exc.getLocalizedMessage());
						minValidation.show();
					}

				}
			}
		});

		// Same steps as the minimum field, using setMax and its own decoration.
		maxText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String value = maxText.getText().trim();
				if (value.isEmpty()) {
					predicate.setMax(null);
					maxValidation.hide();
				} else {
					IColumn<?> col = predicate.getColumn();
					try {
						if (col.getKind() == Double.class) {
							predicate.setMax(Double.parseDouble(value));
						} else if (col.getKind() == Integer.class) {
							predicate.setMax(Integer.parseInt(value));
						} else if (col.getKind() == Date.class) {
							predicate.setMax(Date.valueOf(value, col.getFormat().map(f -> f.getPattern()).orElseThrow(IllegalStateException::new)));
						} else if (col.getKind() == Time.class) {
							predicate.setMax(Time.valueOf(value, col.getFormat().map(f -> f.getPattern()).orElseThrow(IllegalStateException::new)));
						} else {
							String msg = "Unsupported type: " + col.getKind();
							ErrorReport.report(msg);
							throw new IllegalArgumentException(msg);
						}
						maxValidation.hide();
					} catch (Exception exc) {
						maxValidation.setDescriptionText(exc.getLocalizedMessage());
						maxValidation.show();
					}

				}
			}
		});

		// fill and select
		column.setInput(predicate.getView().getColumns());
		IColumn<?> col = predicate.getColumn();
		if (col != null) {
			// Selecting the stored column fires the selection listener, which sets it on the
			// filter again and hides the required marker.
			column.setSelection(new StructuredSelection(col), true);
		} else {
			colValidation.show();
		}
		Number min = predicate.getMin();
		if (min != null) {
			// The bound is shown in the column's own format, or by toString when no column is set.
			// Setting the text fires the modify listener, which parses it back into the filter.
			minText.setText(col != null ? col.format(min) : min.toString());
		}
		Number max = predicate.getMax();
		if (max != null) {
			maxText.setText(col != null ? col.format(max) : max.toString());
		}

		return c;
	}
}
