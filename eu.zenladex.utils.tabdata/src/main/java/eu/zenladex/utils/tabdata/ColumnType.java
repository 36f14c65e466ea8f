package eu.zenladex.utils.tabdata;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.ErrorReport;

import java.util.Optional;

/**
 * These are the types of columns we take into account when performing computations etc.
 * 
 *
 */
public enum ColumnType {
	Empty, Boolean, Integer, Double, String, DateTime, DateOnly, TimeOnly;	

	/**
	 * Returns the narrowest type that can hold values of both types. Null or Empty on either side
	 * yields the other type, and equal types yield themselves. Integer with Double widens to
	 * Double, and any two distinct date/time kinds widen to DateTime. Every other mix, including
	 * anything with Boolean, falls back to String. The result is symmetric:
	 * Integer.commonType(Double) and Double.commonType(Integer) both give Double.
	 */
	public ColumnType commonType(ColumnType other) {
		if(other == null || other == Empty)
			return this;
		if(this == Empty)
			return other;
		if(other == this)
			return other;
		switch(this) {
			case Boolean: return String;
			case Integer: return other==Double?Double:String;
			case Double: return other==Integer?Double:String;
			case DateTime: 
				return other==DateOnly||other==TimeOnly?DateTime:String;
			case DateOnly: 
				return other==DateTime||other==TimeOnly?DateTime:String;
			case TimeOnly: 
				return other==DateTime||other==DateOnly?DateTime:String;
			default: return String;
		}
	}
	
	/**
	 * Returns the class object corresponding to this type
	 */
	public Class<?> getKind() {
		switch(this) {
			case Boolean: return java.lang.Boolean.class;
			case Integer: return java.lang.Integer.class;
			case Double: return java.lang.Double.class;
			case String: return java.lang.String.class;
			// DateTime and DateOnly share the same value class, so getType on that class cannot
			// tell them apart.
			case DateTime: case DateOnly: return Date.class;
			case TimeOnly: return Time.class;
			// Reached only for Empty. The mismatch is reported but not thrown, and String is
			// returned so callers still get a usable class.
			default:ErrorReport.report("Unexpected type: "+this); return String.class;
		}
	}

	/**
	 * Returns the format string appropriate to this type if any 
	 */
	public Optional<String> getFormatString() {
		switch(this) {
			case DateTime: return Optional.of(Date.defaultDatetimeFormatString());
			case DateOnly: return Optional.of(Date.defaultDateFormatString());
			case TimeOnly: return Optional.of(Time.defaultTimeFormatString());
			default: return Optional.empty();
		}
	}

	/**
	 * Returns the type of the passed column by analyzing its data type
	 * @param col column to look at
	 * @return the associated type
	 */
	public static ColumnType getType(IColumn<?> col) {
		return getType(col.getKind());
	}

	/**
	 * Returns the type of the passed column given its kind (i.e. data class)
	 * @param colKind data class of the column to look at
	 * @return the associated type
	 */
	public static ColumnType getType(Class<?> colKind) {
		// Primitive and boxed classes map to the same type, so int.class and Integer.class both
		// give Integer.
		if(java.lang.Boolean.class.equals(colKind) || boolean.class.equals(colKind))
			return Boolean;
		if(java.lang.Integer.class.equals(colKind) || int.class.equals(colKind))
			return Integer;
		if(java.lang.Double.class.equals(colKind) || double.class.equals(colKind)){
			
			return Double;
		}
		if(String.class.equals(colKind))
			return String;
		// Always DateTime and never DateOnly, because both use the same class; the date-only
		// distinction is lost here.
		if(Date.class.equals(colKind))
			return DateTime;
		if(Time.class.equals(colKind))
			return TimeOnly;
		// An unknown kind, including null, is reported but not thrown, and the column is treated
		// as String.
		ErrorReport.report("Unexpected column kind: "+colKind);
		return String;
	}
}
