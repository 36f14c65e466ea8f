package eu.zenladex.gui.commons;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page whose parts (e.g. an algorithm's properties area) set its error message and
 * completeness, then ask it to refresh the wizard with {@link #forceUpdate()}.
 *
 * @param <T> the type of the object edited by the page
 */
public abstract class CommonWizardPage<T> extends WizardPage {

	protected CommonWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Refreshes the wizard's buttons and message from the current state of this page, when it is
	 * the page shown.
	 */
	public void forceUpdate() {
		IWizardContainer container = getContainer();
		// The container is null until the page is added to a wizard. Only the shown page drives
		// the wizard's buttons and message.
		if (container != null && isCurrentPage()) {
			container.updateButtons();
			container.updateMessage();
		}
	}
}
