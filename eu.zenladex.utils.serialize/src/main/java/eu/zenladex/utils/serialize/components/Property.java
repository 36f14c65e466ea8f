/*
 * Holds one named, typed value, either a scalar or an array of double, int, long, String or
 * boolean, and turns it into text or into packer fields. The TYPE tag decides every cast: asString
 * and write cast value to the class that matches the tag. When extensive error reporting is on,
 * the constructor and setValue run check, which only reports a mismatch and never rejects the
 * value. write emits the keys type, name and value, and read takes back those same three keys.
 */
package eu.zenladex.utils.serialize.components;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.IProperty;
import eu.zenladex.utils.serialize.SerializeException;

public class Property<T> implements IProperty<T> {

	static final String serializedClassName = "eu.zenladex.serialize.Property";

	private TYPE type;
	private String name;
	private T value;

	Property(TYPE type, String name, T val) {
		this.type = type;
		// The name is stored lowercased, so "Width" is kept as "width". A null name throws
		// NullPointerException here.
		this.name = name.toLowerCase();
		this.value = val;
		if (ErrorReport.isEnabledExtensive())
			check(type, val);
	}


	private Property() {
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public T getValue() {
		return this.value;
	}

	@Override
	public void setValue(T obj) {
		this.value = obj;
		if (ErrorReport.isEnabledExtensive())
			check(type, obj);
	}

	/**
	 * Each case returns as soon as the value has an accepted class. Otherwise it reports the
	 * expected tag and the actual class name, or null, since null fails every instanceof. Vector
	 * tags accept both primitive and boxed arrays, so VINT passes int[] and Integer[]. INT given a
	 * Long reports Actual: java.lang.Long. Tags with no case pass silently.
	 */
	private static void check(TYPE t, Object value) {
		switch (t) {
		case DOUBLE:
			if (value instanceof Double) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case INT:
			if (value instanceof Integer) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case STRING:
			if (value instanceof String) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case BOOL:
			if (value instanceof Boolean) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case VDOUBLE:
			if ((value instanceof double[]) || (value instanceof Double[])) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case VINT:
			if ((value instanceof int[]) || (value instanceof Integer[])) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case VSTRING:
			if (value instanceof String[]) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
		case VBOOL:
			if ((value instanceof boolean[]) || (value instanceof Boolean[])) return;
			ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
			break;
        case LONG:
            if (value instanceof Long) return;
            ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
            break;
        case VLONG:
            if ((value instanceof long[]) || (value instanceof Long[])) return;
            ErrorReport.reportWithStack("Type mismatch. Expected: " + t + " Actual: " + (value == null ? null : value.getClass().getName()));
            break;
		default:
			break;

		}
	}

	@Override
	public TYPE getType() {
		return this.type;
	}

	/**
	 * Joins name, tag and value with ", ", so an INT named w holding 3 gives "w, INT, 3". Vector
	 * tags drop the separator after the tag and put one before each element instead. VINT {1, 2}
	 * gives "w, VINT, 1, 2", and an empty array gives just "w, VINT".
	 */
	@Override
	public String asString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.name).append(", ");
		switch (this.type) {

		case DOUBLE:
			sb.append("DOUBLE, ");
			sb.append(this.value);
			break;
		case INT:
			sb.append("INT, ");
			sb.append(this.value);
			break;
		case STRING:
			sb.append("STRING, ");
			sb.append("\"").append(this.value).append("\"");
			break;
		case BOOL:
			sb.append("BOOL, ");
			// Booleans print as 1 or 0 rather than true or false. Unboxing a null value throws
			// NullPointerException.
			sb.append(((Boolean) this.value).booleanValue() ? "1" : "0");
			break;
		case VDOUBLE:
			sb.append("VDOUBLE");
			for (double d : (double[]) this.value) {
				sb.append(", ").append(d);
			}
			break;
		case VINT:
			sb.append("VINT");
			for (int d : (int[]) this.value) {
				sb.append(", ").append(d);
			}
			break;
		case VSTRING:
			sb.append("VSTRING");
			for (String d : (String[]) this.value) {
				sb.append(", \"").append(d).append("\"");
			}
			break;
		case VBOOL:
			sb.append("VBOOL");
			for (boolean d : (boolean[]) this.value) {
				sb.append(", ").append(d ? "1" : "0");
			}
			break;
        case LONG:
            sb.append("LONG, ");
            sb.append(this.value);
            break;
        case VLONG:
            sb.append("VLONG");
            for (long d : (long[]) this.value) {
                sb.append(", ").append(d);
            }
            break;
		default:
			// An unhandled tag is reported, and "unknown" is followed directly by the value with
			// no separator.
			ErrorReport.reportWithStack("Unknown type: "+this);
			sb.append("unknown").append(this.value);
			break;
		}
		return sb.toString();
	}

	@Override
    public void write(ICmdPacker writer)
            throws SerializeException
	{
        // The tag is written by its enum name, which read turns back with TYPE.valueOf. Renaming a
        // constant therefore breaks reading of earlier output.
        writer.add("type", type.toString());
        writer.add("name", name);
        // Each case unboxes or casts value to the class that matches the tag. A mismatched value,
        // or a null scalar, throws here after type and name are already written but before any
        // value key is added.
        switch (type) {
        case DOUBLE:
            writer.add("value", ((Double)value).doubleValue());
            break;
        case INT:
            writer.add("value", ((Integer)value).intValue());
            break;
        case STRING:
            writer.add("value", (String)value);
            break;
        case BOOL:
            writer.add("value", ((Boolean)value).booleanValue());
            break;
        case VDOUBLE:
            writer.add("value", (double[])value);
            break;
        case VINT:
            writer.add("value", (int[])value);
            break;
        case VSTRING:
            writer.add("value", (String[])value);
            break;
        case VBOOL:
            writer.add("value", (boolean[])value);
            break;
        case LONG:
            writer.add("value", ((Long)value).longValue());
            break;
        case VLONG:
            writer.add("value", (long[])value);
            break;
        default:
            // An unhandled tag is only reported, leaving an entry with type and name but no value
            // key.
            ErrorReport.reportWithStack("Unknown type: "+this);
            break;
       }
    }

	@Override
    public void read(ICmdUnpacker reader)
            throws SerializeException
    {
		// Enum.valueOf throws IllegalArgumentException if the stored tag is not the name of a TYPE
		// constant.
		type = IProperty.TYPE.valueOf(reader.getPrimitive("type", String.class));
		String readName = reader.getPrimitive("name");
		name = readName.toLowerCase();
		// The value comes through the generic inference of getPrimitive and is not checked against
		// the tag here.
		value = reader.getPrimitive("value");
    }

	@Override
	public String toString() {
		return this.asString();
	}

}
