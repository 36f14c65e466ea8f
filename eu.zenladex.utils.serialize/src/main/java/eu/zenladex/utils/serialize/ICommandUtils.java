package eu.zenladex.utils.serialize;

import java.util.List;
import java.util.Optional;

/**
 * Utilities to help functional manipulation of {@link ICommand}
 * 
 */
public class ICommandUtils {

	/**
	 * Private so the class can never be instantiated; only the static helpers are meant to be
	 * used.
	 */
	private ICommandUtils() {
		// utility class: protect instance constructor
	}

	/**
	 * Find the equivalent command in the given list of {@link ICommand} using only one identification value provided via
	 * an {@link IProperty}
	 * 
	 * <br/>
	 * This method cannot be used if both baseCommand and something in the given commands list have null or equivalent
	 * value for the given property name, which is identifying these against all others elements. <br/>
	 * Else you must manually search equivalence using a custom {@link ICommand} equivalence method.
	 * 
	 * @param commands
	 *            The list of {@link ICommand} to iterate on.
	 * @param baseCommand
	 *            The {@link ICommand} to look for an equivalent in this list.
	 * @param keyProperty
	 *            Name of the {@link IProperty} having the same value in each of the 2 {@link ICommand} looking for
	 *            equivalence.
	 * @return The first equivalent object it it is found, else nothing.
	 */
	public static Optional<ICommand> getEquivalentCommandInList(final List<ICommand> commands,
			final ICommand baseCommand, final String keyProperty) {
		// The key may be missing on baseCommand; then baseId is null and only a matching non-null
		// value could equal it.
		Object baseId = baseCommand.getPropertyValueByName(keyProperty);
		for (ICommand cmd : commands) {
			// A command lacking the key property has a null currId and is skipped.
			Object currId = cmd.getPropertyValueByName(keyProperty);
			// The first match wins; later commands with the same key value are never returned.
			if (currId != null && currId.equals(baseId)) {
				return Optional.of(cmd);
			}
		}
		return Optional.empty();
	}

}
