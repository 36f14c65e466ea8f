package eu.zenladex.utils;

import static com.google.common.base.Preconditions.checkNotNull;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import java.util.Optional;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/**
 * Tools for the E4 platform
 */
public class E4Utils {
	/**
	 * Find the command having the corresponding command Id
	 * 
	 * @param commandId
	 *            the command id
	 * @return an Optional command. Optional is present if the command has been
	 *         found, absent otherwise
	 * @see #commandExists(String)
	 */
	public static Optional<MCommand> getCommand(String commandId) {
		// Null is rejected up front; a missing EModelService is reported and gives an empty result
		// rather than throwing.
		checkNotNull(commandId);

		try {
			EModelService modelService = ApplicationContextUtil.getContextObject(EModelService.class);
			MApplication application = ApplicationContextUtil.getApplication();

			// Any matching command is returned, so with duplicate ids which one comes back is not
			// defined.
			return modelService.findElements(application, commandId, MCommand.class, null).stream().findAny();
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
			return Optional.empty();
		}
	}

	/**
	 * Find if a command exists or not
	 * 
	 * @param commandId
	 *            the command id
	 * @return true if the command is present
	 * @see #getCommand(String)
	 */
	public static boolean commandExists(String commandId) {
		checkNotNull(commandId);

		return getCommand(commandId).isPresent();
	}

	/**
	 * Private constructor, this class is static
	 */
	private E4Utils() {
	}
}
