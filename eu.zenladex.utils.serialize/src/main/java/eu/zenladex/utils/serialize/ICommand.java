package eu.zenladex.utils.serialize;

/**
 * A command consists of a name, a value, properties, subCommands, and its parent.
 * <ol>
 * <li>Properties are optional
 * <li>subCommands are optional
 * <li>A command without a parent is called root Command
 * <li>Normally a command without its parent should be incomplete, because it is missing its parent Context
 * <li>Command name and the type of its subCommands affects the meaning of this command hierarchical node. This is
 * used to distinguish same nodes names representing different entities.
 * </ol>
 * 
 * <br>
 * <br>
 * Normally, this class is not implemented directly, and should be manipulated via the {@link ICmdCreator} interface
 * and its only implementation.
 * <br>
 */
public interface ICommand extends ISerializable {
	/**
	 * Get the parent node of this current command. Note : this function should return null if the current command has
	 * no parent
	 * 
	 * @return The parent of this command
	 */
	public ICommand getParent();

	/**
	 * Get the name of the current command
	 * 
	 * @return The name of this command
	 */
	public String getName();

	/**
	 * Get the value of the current command
	 * 
	 * @return The value of this command
	 */
	public String getValue();

	/**
	 * Set the value of the current command
	 * 
	 * @param value
	 *            The value to set to this command
	 */
	public void setValue(final String value);

	/**
	 * Get the number of subcommands of this command
	 * 
	 * @return The number of subcommands
	 */
	public int getNCmds();

	/**
	 * Get the subCommand by its position
	 * 
	 * @return the subCmd, null if position<0 or position>subCmdSize
	 */
	public ICommand getSubCmdByPos(final int position);

	/**
	 * Get all subCommands as iterable
	 * 
	 * @return all the subCommands of this command
	 */
	public Iterable<ICommand> getAllSubCmd();

	/**
	 * Get the subCommand by the name given
	 * @param name
	 *            Name of the subCommand
	 * 
	 * @return the subCmd with the specified name, null else
	 */
	public ICommand getSubCmdByName(final String name);

	/**
	 * Get the subCommand by the name given and position as specified if several
	 * sub command match the name
	 * @param name
	 *            Name of the subCommand
	 * @param position
	 *            The position of the subCommand match by that name with the given value
	 * 
	 * @return the subCmd with the specified name
	 */
	public ICommand getSubCmdByName(final String name, int position);

	/**
	 * Get all the subCommand by the name given
	 * @param name
	 *            Name of the subCommand
	 * 
	 * @return all the subCmd with the specified name as Iterable
	 */
	public Iterable<ICommand> getAllSubCmdByName(final String name);

	/**
	 * Get all the properties of this command
	 * 
	 * @return all the properties of this command
	 */
	public Iterable<IProperty<?>> getProperties();

	/**
	 * Get the Property by name return the first one matching.
	 * 
	 * 
	 * @param name
	 *            The name of the Property to retrieve
	 * @return The property matching the needed specification.
	 * 
	 */
	public <T> IProperty<T> getPropertyByName(final String name);

	/**
	 * Get the Property by name with its position, only position are filtered
	 * by property.name only.
	 * 
	 * 
	 * @param name
	 *            The name of the Property to retrieve
	 * @param position
	 *            the wanted position
	 * @return The first property matching the needed specification.
	 */
	public <T> IProperty<T> getPropertyByName(final String name, int position);

	/**Get all the properties with the given name.
	 * 
	 * 
	 * @param name
	 *            The name of the Property to retrieve
	 * @return All the properties matching the needed name as Iterable.
	 */
	public Iterable<IProperty<?>> getAllPropertiesByName(final String name);

	/**Get the first property value with the name given
	 * 
	 * @param name
	 * @return The value of the first property matching name, 
	 * 		null if no property found
	 */
	public <T> T getPropertyValueByName(final String name);

	/**
	 * Get the first property value with the name given returns the 
	 * default value if property not found
	 * 
	 * @param name
	 *            propert name
	 * @param defaultValue
	 *            value to return if property not found
	 * @return the value of the first property matching name, else defaultValue
	 */
	public <T> T getPropertyValueByName(final String name, T defaultValue);

	/**
	 * Get the property value with the given name and matching the provided
	 * position
	 * 
	 * @param name
	 *            property's name
	 * @param position
	 *            desired call's position
	 * @return the value of the property with the given name mathing the given position
	 */
	public <T> T getPropertyValueByName(final String name, int position);

	/**
	 * Get the property value with the given name and matching the provided
	 * position, if this one is not match returns defaultValue
	 * 
	 * @param name
	 *            property's name
	 * @param position
	 *            desired call's position
	 * @param defaultValue
	 *            value to return if property not found
	 * @return the value of the property with the given name mathing the given position else defaultValue
	 */
	public <T> T getPropertyValueByName(final String name, int position, T defaultValue);

	/**
	 * Add the provided property in the property node.
	 * 
	 * @param prop
	 *            The property to add in the command
	 */
	public void addProperty(final IProperty<?> prop);

	/**
	 * Get the representation of this command in a single string.
	 * 
	 * @return the string version of this command
	 */
	public String asString();

}
