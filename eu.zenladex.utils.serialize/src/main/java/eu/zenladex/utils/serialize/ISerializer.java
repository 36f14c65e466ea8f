package eu.zenladex.utils.serialize;

import eu.zenladex.utils.serialize.internal.Serializer;

/**
 * Serialize objects
 * 
 * Those objects should be SerializableGroup.
 * Normally they should implements ISerializableGroup interface
 * 
 * This interface is the only access point to the Serializer object.
 *
 */
public interface ISerializer {
	/**
	 * Shared Serializer instance, created once; it is the only public access point to the
	 * implementation.
	 */
	public static final ISerializer singleton = new Serializer();

	/**
	 * Create a command containing the object to serialize and everything under it (recursively)
	 * 
	 * @param serializable
	 *            The root of the objects structure to serialize
	 * @return The result as ICommand, could also be basically saved thanks to the {@link ICmdCreator}
	 *         singleton interface.
	 * @throws SerializeException
	 */
	public ICommand serialize(ISerializableGroup serializable) throws SerializeException;

	/**
	 * Recreate a ISerializableGroup from the given command.
	 * The requested group class must have a default constructor, or else this method will be unable to create one from
	 * a command.
	 * 
	 * @param cmd
	 *            The {@link ICommand} containing all needed information for the root of the objects structure
	 * @return The root of this group of objects as ISerialisableGroup.
	 * @throws SerializeException
	 */
	public <T extends ISerializableGroup> T deserialize(ICommand cmd) throws SerializeException;

	/**
	 * Recreate a ISerializableGroup from the given command, doing post processing depending on the implementation of
	 * helper passed as parameter.
	 * The requested group class must have a default constructor, else this method will be unable to create the object.
	 * 
	 * @param cmd
	 *            The {@link ICommand} containing all needed information for the root of the objects structure
	 * @param helper
	 *            The unpacker helper to post-process when each complex object is loaded and ready
	 * @return The root of this group of objects as ISerialisableGroup.
	 * @throws SerializeException
	 */
	public <T extends ISerializableGroup> T deserialize(ICommand cmd, ICmdUnpackerHelper helper)
			throws SerializeException;

	/**
	 * Recreate a ISerialisableGroup from the given command.
	 * The group is then modified to match serialized data.
	 * 
	 * @param cmd
	 *            The {@link ICommand} containing all needed information for the root of the objects structure
	 * @param rootElement
	 *            the object where to read the serialized version
	 * @throws SerializeException
	 */
	public void restore(ICommand cmd, ISerializableGroup rootElement) throws SerializeException;

	/**
	 * Recreate a ISerialisableGroup from the given command, doing post processing depending on the implementation of
	 * helper passed as parameter.
	 * The group will be completed by this method, so it has to be filled with the command
	 * 
	 * @param cmd
	 *            The {@link ICommand} containing all needed information for the root of the objects structure
	 * @param rootElement
	 *            The root of this group of objects.
	 * @param helper
	 *            The unpacker helper to post-process when each complex object is loaded and ready
	 * @throws SerializeException
	 */
	public void restore(ICommand cmd, ISerializableGroup rootElement, ICmdUnpackerHelper helper)
			throws SerializeException;

}
