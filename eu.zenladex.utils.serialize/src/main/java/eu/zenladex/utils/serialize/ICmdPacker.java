package eu.zenladex.utils.serialize;

/**
 * A packer will wrap a command and simplify the way to write object is data is a hierarchy structure.
 */
public interface ICmdPacker {
	/**
	 * Add a section.
	 * A section has a name and may contain a packer.
	 * You should write all the primitive date with the returned object
	 *
	 * @param name
	 *            the name of the section
	 * @return the packer to write the section
	 */
	ICmdPacker addSection(String name);

	/**
	 * Write the value into the given section
	 *
	 * @param name
	 *            the name of the property
	 */
	void add(String name, boolean value);

	/**
	 * Array overloads mirror the single-value ones; each name maps to one property in the current
	 * section.
	 */
	void add(String name, boolean[] values);

	void add(String name, int value);

	void add(String name, int[] values);

	void add(String name, double value);

	void add(String name, double[] values);

	void add(String name, long value);

	void add(String name, long[] values);

	void add(String name, String value);

	/**
	 * A null array or null elements go straight to the implementation; nothing here checks for
	 * them.
	 */
	void add(String name, String[] values);

	/**
	 * Store the object into a section.
	 *
	 * @param name
	 *            the name of the created section
	 * @param object
	 *            the object to store
	 * @throws SerializeException
	 *             if the object cannot be written
	 */
	void add(String name, ISerializable object) throws SerializeException;
}
