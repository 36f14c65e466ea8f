/*
 * Builds an SWT form that edits a DecimateFilter in place. A check box switches between random
 * mode, which uses the seed and target size fields, and stepping mode, which uses the step and
 * start row fields. Each text field has a modify listener that parses the trimmed text, writes it
 * straight into the filter, and shows or hides an error decoration beside the field. Clearing a
 * field or typing unparsable text stores null, while an out-of-range number is still stored but
 * flagged. The check box listener keeps the enabled fields and the filter's random flag in step.
 */
package eu.zenladex.utils.tabstats.filters;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DecimateFilterEditor implements IEditable {

	private final DecimateFilter filter;

	public DecimateFilterEditor(DecimateFilter filter) {
		this.filter = filter;
	}

	@Override
	public Composite createEditor(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two equal-width grid columns, so each following row is a right-aligned label beside its
		// text field.
		composite.setLayout(new GridLayout(2, true));

		Composite rndBtnComp = new Composite(composite, SWT.NONE);
		// The check box row spans both grid columns and sits at the right edge, and its own
		// two-column layout puts the label before the box.
		rndBtnComp.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 2, 1));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginTop = -5;
		layout.marginBottom = 5;
		rndBtnComp.setLayout(layout);
		Label lblRnd = new Label(rndBtnComp, SWT.NONE);
		lblRnd.setText("Randomly select lines to keep");
		Button rndBtn = new Button(rndBtnComp, SWT.CHECK);
		rndBtn.setSelection(filter.isRandom());

		Label lblSeed = new Label(composite, SWT.NONE);
		lblSeed.setText("Random Seed:");
		lblSeed.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));

		Text txtSeed = new Text(composite, SWT.BORDER);
		txtSeed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Seed and size only matter in random mode, so they start enabled only when the filter is
		// random.
		txtSeed.setEnabled(filter.isRandom());

		// The error icon sits at the top left of the field and starts hidden; the listener below
		// shows it with a message when the text fails a check.
		final ControlDecoration seedValidation = new ControlDecoration(txtSeed, SWT.LEFT | SWT.TOP);
		seedValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		seedValidation.hide();
		txtSeed.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String value = txtSeed.getText().trim();
				if (value.isEmpty()) {
					filter.setSeed(null);
					seedValidation.hide();
				} else {
					try {
						int intValue = Integer.parseInt(value);
						filter.setSeed(intValue);
						// A negative seed is kept in the filter but flagged, so "-3" stores -3 and
						// shows the error.
						if (intValue>= 0) {
							seedValidation.hide();
						} else {
							seedValidation.setDescriptionText("Must be greater or equals to 0");
							seedValidation.show();
						}
					} catch (NumberFormatException e1) {
						filter.setSeed(null);
						seedValidation.setDescriptionText("Number bad formatted");
						seedValidation.show();
					}
				}
			}
		});
		// Set after the listener is attached, so setting the text fires it once and the stored
		// seed is parsed and validated the same way as typed input.
		txtSeed.setText(String.valueOf(filter.getSeed()));

		Label lblSize = new Label(composite, SWT.NONE);
		lblSize.setText("Target Size:");
		lblSize.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));

		Text txtSize = new Text(composite, SWT.BORDER);
		txtSize.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtSize.setEnabled(filter.isRandom());
		
		final ControlDecoration sizeValidation = new ControlDecoration(txtSize, SWT.LEFT | SWT.TOP);
		sizeValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		sizeValidation.hide();
		txtSize.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String value = txtSize.getText().trim();
				if (value.isEmpty()) {
					filter.setSize(null);
					sizeValidation.hide();
				} else {
					try {
						int intValue = Integer.parseInt(value);
						filter.setSize(intValue);
						if (intValue >= 0) {
							sizeValidation.hide();
						} else {
							sizeValidation.setDescriptionText("Must be greater or equals to 0");
							sizeValidation.show();
						}
					} catch (NumberFormatException e1) {
						filter.setSize( null);
						sizeValidation.setDescriptionText("Number bad formatted");
						sizeValidation.show();
					}
				}
			}
		});
		// As with the seed, the listener runs on this initial text and checks it.
		txtSize.setText(String.valueOf(filter.getSize()));

		Label lblStep = new Label(composite, SWT.NONE);
		lblStep.setText("Decimate Step:");
		lblStep.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));

		Text txtStep = new Text(composite, SWT.BORDER);
		txtStep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Step and start row drive the non-random mode, so their enabled state is the inverse of
		// the seed and size fields.
		txtStep.setEnabled(!filter.isRandom());
		
		final ControlDecoration stepValidation = new ControlDecoration(txtStep, SWT.LEFT | SWT.TOP);
		stepValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		stepValidation.hide();
		txtStep.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String value = txtStep.getText().trim();
				if (value.isEmpty()) {
					filter.setStep(null);
					stepValidation.hide();
				} else {
					try {
						int intValue = Integer.parseInt(value);
						filter.setStep(intValue);
						// A step must be at least 1; zero or less is still stored but flagged.
						if (intValue >= 1) {
							stepValidation.hide();
						} else {
							stepValidation.setDescriptionText("Must be greater or equals to 1");
							stepValidation.show();
						}
					} catch (NumberFormatException e1) {
						filter.setStep( null);
						stepValidation.setDescriptionText("Number bad formatted");
						stepValidation.show();
					}
				}
			}
		});
		txtStep.setText(String.valueOf(filter.getStep()));
		
		Label lblFirst = new Label(composite, SWT.NONE);
		lblFirst.setText("Row To Start From:");
		lblFirst.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));

		Text txtFirst = new Text(composite, SWT.BORDER);
		txtFirst.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtFirst.setEnabled(!filter.isRandom());
		
		final ControlDecoration firstValidation = new ControlDecoration(txtFirst, SWT.LEFT | SWT.TOP);
		firstValidation.setImage(SwtUtils.getFieldDecorationError().getImage());
		firstValidation.hide();
		txtFirst.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String value = txtFirst.getText().trim();
				if (value.isEmpty()) {
					filter.setBegin(null);
					firstValidation.hide();
				} else {
					try {
						int intValue = Integer.parseInt(value);
						// the field shows a 1-based row number, the filter stores a 0-based index
						filter.setBegin(intValue - 1);
						// The check is on the typed value, so "3" stores begin 2 and hides the
						// error, while "0" stores begin -1 and shows it.
						if (intValue >= 1) {
							firstValidation.hide();
						} else {
							firstValidation.setDescriptionText("Must be greater or equals to 1");
							firstValidation.show();
						}
					} catch (NumberFormatException e1) {
						filter.setBegin( null );
						firstValidation.setDescriptionText("Number bad formatted");
						firstValidation.show();
					}
				}
			}
		});
		// The stored 0-based begin is shown 1-based, e.g. begin 0 shows "1". The listener
		// subtracts 1 again, so begin 0 comes back as 0. A cleared begin shows as an empty field.
		txtFirst.setText(filter.getBegin() == null ? "" : String.valueOf(filter.getBegin() + 1));

		// Attached once all four fields exist. Toggling the box flips which pair of fields is
		// enabled and sets the filter's random flag, but it leaves the values already stored from
		// the disabled fields as they are.
		rndBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean randomise = rndBtn.getSelection();
				txtSeed.setEnabled(randomise);
				txtSize.setEnabled(randomise);
				txtStep.setEnabled(!randomise);
				txtFirst.setEnabled(!randomise);
				filter.setRandom(randomise);
			}
		});
		
		return composite;
	}

}
