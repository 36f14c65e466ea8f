package eu.zenladex.utils.serialize;

import eu.zenladex.utils.ErrorReport;

/**
 * This class emulate a property, with a name, a type,  and a value.
 * A property is an attribute of a command available via the functions.
 * The property is typed by the type of its value.
 * 
 * Normally, this class is not implemented directly, and should be created via the {@link ICmdCreator} interface.
 */
public interface IProperty<T> extends ISerializable {

	/**
	 * Names prefixed with V are the array forms of the matching scalar types.
	 */
	public enum TYPE {
		DOUBLE, INT, STRING, BOOL, VDOUBLE, VINT, VSTRING, VBOOL, LONG, VLONG;

		/**
		 * True for scalar types and false for array types; the default branch only runs if a new
		 * constant is added without being listed here.
		 */
		public boolean isSingleValue() {
			switch (this) {
			case DOUBLE:
			case INT:
			case STRING:
			case BOOL:
			case LONG:
				return true;
			case VDOUBLE:
			case VINT:
			case VSTRING:
			case VBOOL:
			case VLONG:
				return false;
			default:
				// An unknown type is reported but not thrown, and is treated as a multi-value
				// type.
				ErrorReport.report("Unknown type: " + this);
				return false;
			}
		}

	}

	/**
	 * @return the type
	 */
	public TYPE getType();

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * Get the actual property value back
	 * 
	 * @return The value of the property
	 */
	public T getValue();

	/**
	 * Set the property value
	 * 
	 * @param val
	 *            The new value of the property
	 */
	public void setValue(T val);

	/**
	 * Get the property as string to save it into the command string.
	 * 
	 * @return The formatted property as String
	 */
	public String asString();
}
