/*
 * Adds a read variant that also receives an ICmdUnpackerHelper.
 */
package eu.zenladex.utils.serialize;

public interface ISerializableWithHelper extends ISerializable {
	public void read(final ICmdUnpacker cmd, ICmdUnpackerHelper helper) throws SerializeException;
}
