package eu.zenladex.utils.serialize;

/**
 * Implementations must read back what they write, using the same section and property names in
 * write and read.
 */
public interface ISerializable {
	/**
	 * Convert this object to its serialized version.
	 *
	 * @param packer
	 *            the packer the object should fill.
	 * @throws SerializeException
	 *             the object is not popperly serializable
	 */
	public void write(ICmdPacker packer) throws SerializeException;

	/**
	 * convert and restore an object from its serialized form.
	 *
	 * @param cmd
	 *            the unpacker from which to read the section for this object
	 * @throws SerializeException
	 */
	public void read(ICmdUnpacker cmd) throws SerializeException;
}
