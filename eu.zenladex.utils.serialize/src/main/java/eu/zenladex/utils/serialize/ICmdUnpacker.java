/*
 * Declares the read side that pairs with ICmdPacker. Sections are looked up by name and read back
 * as nested unpackers, primitives or ISerializable objects, singly or as iterables. Each read can
 * take an optional expected class or ICmdUnpackerHelper, and every method may throw the unchecked
 * SerializeException.
 */
package eu.zenladex.utils.serialize;

public interface ICmdUnpacker {
	ICmdUnpacker getSection(String name) throws SerializeException;

	/**
	 * Plural variant for a name that occurs more than once; primitives and objects below follow
	 * the same singular and plural pairing.
	 */
	Iterable<ICmdUnpacker> getSections(String name) throws SerializeException;

	<T> T getPrimitive(String name) throws SerializeException;

	<T> T getPrimitive(String name, Class<T> type) throws SerializeException;

	<T> Iterable<T> getPrimitives(String name) throws SerializeException;

	<T> Iterable<T> getPrimitives(String name, Class<T> type) throws SerializeException;

	<T extends ISerializable> T getObject(String name) throws SerializeException;

	<T extends ISerializable> T getObject(String name, Class<T> type) throws SerializeException;

	<T extends ISerializable> T getObject(String name, ICmdUnpackerHelper helper) throws SerializeException;

	<T extends ISerializable> T getObject(String name, ICmdUnpackerHelper helper, Class<T> type)
			throws SerializeException;

	<T extends ISerializable> Iterable<T> getObjects(String name) throws SerializeException;

	<T extends ISerializable> Iterable<T> getObjects(String name, Class<T> type) throws SerializeException;

	<T extends ISerializable> Iterable<T> getObjects(String name, ICmdUnpackerHelper helper) throws SerializeException;

	<T extends ISerializable> Iterable<T> getObjects(String name, ICmdUnpackerHelper helper, Class<T> type)
			throws SerializeException;
}
