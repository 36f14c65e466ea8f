/*
 * Builds an SWT form that edits an ExpressionFilter in place: a read-only expression field with
 * clean and edit buttons, then text fields for the minimum and maximum. Button and text listeners
 * write directly into the predicate, and error decorations show either the predicate's parse error
 * or a number format failure. The fields are filled from the predicate after the listeners are
 * attached, so filling min and max fires the modify listeners, which write the parsed values back.
 */
package eu.zenladex.utils.tabdata.filters;

import com.google.common.base.Strings;

import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.types.Timestamp;
import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.derived.expression.ExpressionEditor;

import java.util.stream.Collectors;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExpressionFilterEditor implements IEditable {

	private final ExpressionFilter predicate;

	public ExpressionFilterEditor(ExpressionFilter predicate) {
		this.predicate = predicate;
	}

	@Override
	public Composite createEditor(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		// Four columns: the first row holds label, expression field, clean and edit buttons; the
		// min and max fields span the last three columns.
		c.setLayout(new GridLayout(4, false));

		Label lblColumn = new Label(c, SWT.NONE);
		lblColumn.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblColumn.setText("Expression:");

		final Text expression = new Text(c,
				SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		expression.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		final ControlDecoration exprValidation = new ControlDecoration(
				expression,
				SWT.LEFT | SWT.TOP);
		exprValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		exprValidation.hide();

		Button cleanBtn = new Button(c, SWT.PUSH);
		cleanBtn.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		cleanBtn.setToolTipText("Clean current expression");
		cleanBtn.setImage(ImgZenlaDex.CANCEL.getImage());

		Button editBtn = new Button(c, SWT.PUSH);
		editBtn.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		editBtn.setToolTipText("Edit current expression");
		editBtn.setText("Edit");

		Label lblMinimumValue = new Label(c, SWT.NONE);
		lblMinimumValue.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMinimumValue.setText("Minimum Value:");

		final Text minText = new Text(c, SWT.BORDER);
		minText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		final ControlDecoration minValidation = new ControlDecoration(minText,
				SWT.LEFT | SWT.TOP);
		minValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		minValidation.hide();

		Label lblMaximumValue = new Label(c, SWT.NONE);
		lblMaximumValue.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMaximumValue.setText("Maximum Value:");
		lblMaximumValue.setBounds(0, 0, 105, 17);

		final Text maxText = new Text(c, SWT.BORDER);
		maxText.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		final ControlDecoration maxValidation = new ControlDecoration(maxText,
				SWT.LEFT | SWT.TOP);
		maxValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		maxValidation.hide();

		editBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The callback re-reads the predicate's expression and error to refresh the field
				// and its decoration; the predicate is passed as the expression consumer, and the
				// offered columns are those of the view.
				ExpressionEditor.openExpressionEditor(
						"Edit expression filter",
						() -> {
							// update the GUI with the new values of the predicate.
							expression.setText(Strings.nullToEmpty(predicate.getExpression()));
							String error = predicate.obtainError();
							if (error != null) {
								exprValidation.setDescriptionText(error);
								exprValidation.show();
							} else {
								exprValidation.hide();
							}
						},
						predicate.getView().getColumns().stream()
								// select only "Numbers" columns
								.filter(c -> Number.class.isAssignableFrom(
										c.getKind()))
								// but not "Timestamps" columns
								.filter(
										c -> !Timestamp.class.isAssignableFrom(
												c.getKind()))
								// convert the whole into a collection
								.collect(Collectors.toList()),
						predicate);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		cleanBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty expression always sets the "empty expression" error, so the decoration
				// is shown without checking.
				predicate.setExpression("");
				expression.setText("");
				String error = predicate.obtainError();
				exprValidation.setDescriptionText(error);
				exprValidation.show();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		minText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Trimmed text is parsed: empty clears the bound, "1e3" sets 1000.0, and "abc"
				// shows the error while the predicate keeps its previous minimum.
				String value = minText.getText().trim();
				if (value.isEmpty()) {
					predicate.setMin(null);
					minValidation.hide();
				} else {
					try {
						predicate.setMin(Double.parseDouble(value));
						minValidation.hide();
					} catch (NumberFormatException exc) {
						minValidation.setDescriptionText(
								exc.getLocalizedMessage());
						minValidation.show();
					}
				}
			}

		});
		maxText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Same rules as the minimum field: empty clears the bound, and unparsable text
				// keeps the previous maximum and shows the error.
				String value = maxText.getText().trim();
				if (value.isEmpty()) {
					predicate.setMax(null);
					maxValidation.hide();
				} else {
					try {
						predicate.setMax(Double.parseDouble(value));
						maxValidation.hide();
					} catch (NumberFormatException exc) {
						maxValidation.setDescriptionText(
								exc.getLocalizedMessage());
						maxValidation.show();
					}
				}
			}

		});

		// initialize fields with data
		expression.setText(Strings.nullToEmpty(predicate.getExpression()));
		if (predicate.getMin() != null) {
			// Double.toString renders a bound of 5 as "5.0".
			minText.setText(Double.toString(predicate.getMin().doubleValue()));
		}
		if (predicate.getMax() != null) {
			maxText.setText(Double.toString(predicate.getMax().doubleValue()));
		}

		return c;
	}


}
