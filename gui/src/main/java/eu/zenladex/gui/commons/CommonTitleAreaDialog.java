package eu.zenladex.gui.commons;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A title area dialog with a page-like completeness flag that enables its OK button, and the hooks
 * {@link #performOk()} and {@link #performCancel()}.
 */
public abstract class CommonTitleAreaDialog extends TitleAreaDialog {

	/**
	 * Kept here because it may be set while the dialog area is built, before the OK button exists.
	 */
	private boolean pageComplete = true;

	protected CommonTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Enables or disables the OK button; callable before the buttons exist.
	 */
	public void setPageComplete(boolean complete) {
		pageComplete = complete;
		Button ok = getButton(IDialogConstants.OK_ID);
		// The button is absent before the bar is built and disposed after the dialog closes.
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(complete);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Applies a flag that may have been set while the dialog area was built.
		getButton(IDialogConstants.OK_ID).setEnabled(pageComplete);
	}

	/**
	 * Runs when OK is pressed, before the dialog closes.
	 */
	protected void performOk() {
	}

	/**
	 * Runs when Cancel is pressed or the window is closed, before the dialog closes.
	 */
	protected void performCancel() {
	}

	@Override
	protected void okPressed() {
		// Runs before super.okPressed(), which closes the dialog, so the widgets are still alive.
		performOk();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		performCancel();
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window counts as Cancel.
		performCancel();
		super.handleShellCloseEvent();
	}
}
