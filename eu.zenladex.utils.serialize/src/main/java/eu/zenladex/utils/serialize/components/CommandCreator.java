/*
 * Builds Command trees and typed Property objects, and offers parse and save entry points that
 * hand the work to PreParser. Each property builder picks the matching IProperty.TYPE tag, a
 * scalar tag for single values and a V-prefixed tag for arrays, first turning boxed arrays and
 * iterables into primitive arrays. newProperty chooses among those builders by the runtime type of
 * a value. The load and save variants taking an onlyUserSaved or realSave flag wrap PreParser in a
 * callback passed to FileUtils.safeLoad or safeSave, and turn failures into error reports.
 */
package eu.zenladex.utils.serialize.components;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.IProperty;
import eu.zenladex.utils.serialize.internal.PreParser;

import java.io.File;
import java.io.IOException;

public class CommandCreator implements ICmdCreator
{

	public CommandCreator()
	{
		
	}
	
	@Override
	public ICommand newCommand(String name, String value)
	{
		return new Command(null, name, value);
	}
	
	@Override
	public ICommand newCommand(ICommand prnt, String name, String value)
	{
		// The Command constructor appends the new command to prnt's children, so prnt must be a
		// Command or null.
		return new Command(prnt, name, value);
	}
	
	@Override
	public ICommand clone(ICommand command)
	{
		return clone(command, null);
	}
	
	@Override
	public ICommand clone(ICommand command, ICommand newParent)
	{
		// Copies the tree recursively: each child is cloned with ret as its parent, and the
		// constructor already links it, so the inner call's return value can be dropped. Property
		// objects are not copied; the clone's property lists hold the same IProperty instances as
		// the source's.
		ICommand ret = newCommand(newParent, command.getName(), command.getValue());
		command.getProperties().forEach(property -> ret.addProperty(property));
		command.getAllSubCmd().forEach(subCmd -> clone(subCmd, ret));
		return ret;
	}
	
	// Bool
	@Override
	public IProperty<Boolean> newBoolProperty(String name, boolean value)
	{
		return new Property<Boolean>(IProperty.TYPE.BOOL, name, value);
	}
	
	@Override
	public IProperty<boolean[]> newBoolProperty(String name, boolean[] values)
	{
		return new Property<>(IProperty.TYPE.VBOOL, name, values);
	}
	
	@Override
	public IProperty<boolean[]> newBoolProperty(String name, Boolean[] values)
	{
		// Each Boolean is unboxed, so a null element throws NullPointerException; the same holds
		// for the Integer[], Double[] and Long[] overloads below.
		boolean array[] = new boolean[values.length];
		for(int i=0 ; i<values.length ; i++)
			array[i] = values[i];
		return new Property<>(IProperty.TYPE.VBOOL, name, array);
	}
	
	@Override
	public IProperty<boolean[]> newBoolProperty(String name, Iterable<Boolean> values)
	{
		// values is walked once by Iterables.size, which uses size() when it is a Collection, and
		// again to fill the array, so it must yield the same elements both times; a null element
		// fails on unboxing.
		boolean array[] = new boolean[Iterables.size(values)];
		int i=0;
		for(boolean value : values)
			array[i++] = value;
		return new Property<>(IProperty.TYPE.VBOOL, name, array);
	}
	
	// Integer
	@Override
	public IProperty<Integer> newIntegerProperty(String name, int value)
	{
		return new Property<>(IProperty.TYPE.INT, name, value);
	}
	
	@Override
	public IProperty<int[]> newIntegerProperty(String name, int[] values)
	{
		return new Property<>(IProperty.TYPE.VINT, name, values);
	}
	
	@Override
	public IProperty<int[]> newIntegerProperty(String name, Integer[] values)
	{
		int array[] = new int[values.length];
		for(int i=0 ; i<values.length ; i++)
			array[i] = values[i];
		return new Property<>(IProperty.TYPE.VINT, name, array);
	}
	
	@Override
	public IProperty<int[]> newIntegerProperty(String name, Iterable<Integer> values)
	{
		// Same two-pass copy as the Boolean iterable overload, producing a VINT property; a
		// non-Integer element fails with ClassCastException while copying.
		int array[] = new int[Iterables.size(values)];
		int i=0;
		for(int value : values)
			array[i++] = value;
		return new Property<>(IProperty.TYPE.VINT, name, array);
	}
	
	// Double
	@Override
	public IProperty<Double> newDoubleProperty(String name, double value)
	{
		return new Property<>(IProperty.TYPE.DOUBLE, name, value);
	}
	
	@Override
	public IProperty<double[]> newDoubleProperty(String name, double[] values)
	{
		return new Property<>(IProperty.TYPE.VDOUBLE, name, values);
	}
	
	@Override
	public IProperty<double[]> newDoubleProperty(String name, Double[] values)
	{
		double array[] = new double[values.length];
		for(int i=0 ; i<values.length ; i++)
			array[i] = values[i];
		return new Property<>(IProperty.TYPE.VDOUBLE, name, array);
	}
	
	@Override
	public IProperty<double[]> newDoubleProperty(String name, Iterable<Double> values)
	{
		double array[] = new double[Iterables.size(values)];
		int i=0;
		for(double value : values)
			array[i++] = value;
		return new Property<>(IProperty.TYPE.VDOUBLE, name, array);
	}
	
	// Long
	@Override
	public IProperty<Long> newLongProperty(String name, long value)
	{
		return new Property<>(IProperty.TYPE.LONG, name, value);
	}
	
	@Override
	public IProperty<long[]> newLongProperty(String name, long[] values)
	{
		return new Property<>(IProperty.TYPE.VLONG, name, values);
	}
	
	@Override
	public IProperty<long[]> newLongProperty(String name, Long[] values)
	{
		long array[] = new long[values.length];
		for(int i=0 ; i<values.length ; i++)
			array[i] = values[i];
		return new Property<>(IProperty.TYPE.VLONG, name, array);
	}
	
	@Override
	public IProperty<long[]> newLongProperty(String name, Iterable<Long> values)
	{
		long array[] = new long[Iterables.size(values)];
		int i=0;
		for(long value : values)
			array[i++] = value;
		return new Property<>(IProperty.TYPE.VLONG, name, array);
	}
	
	// String
	@Override
	public IProperty<String> newStringProperty(String name, String value)
	{
		return new Property<>(IProperty.TYPE.STRING, name, value);
	}
	
	@Override
	public IProperty<String> newStringProperty(String name, char[] value)
	{
		// new String(char[]) copies the characters, so later edits to the array do not change the
		// property's value.
		return new Property<>(IProperty.TYPE.STRING, name, new String(value));
	}
	
	@Override
	public IProperty<String[]> newStringProperty(String name, char[][] values)
	{
		String array[] = new String[values.length];
		// Each row becomes its own String; a null row throws NullPointerException.
		for(int i=0 ; i<array.length ; i++)
			array[i] = new String(values[i]);
		return new Property<>(IProperty.TYPE.VSTRING, name, array);
	}
	
	@Override
	public IProperty<String[]> newStringProperty(String name, String[] values)
	{
		return new Property<>(IProperty.TYPE.VSTRING, name, values);
	}
	
	@Override
	public IProperty<String[]> newStringProperty(String name, Iterable<String> values)
	{
		// Null elements stay as null entries in the String array, unlike the numeric iterable
		// overloads, where they fail on unboxing.
		String array[] = new String[Iterables.size(values)];
		int i=0;
		for(String value : values)
			array[i++] = value;
		return new Property<>(IProperty.TYPE.VSTRING, name, array);
	}
	
	// generic
	@SuppressWarnings("unchecked")
	@Override
	public <T> IProperty<T> newProperty(String name, T value)
	{
		// Dispatch is by runtime type, and the order does not matter because the checks are
		// mutually exclusive.
		if(value instanceof Boolean)
			return (IProperty<T>) newBoolProperty(name, (Boolean)value);
		else if(value instanceof Boolean[])
			return (IProperty<T>) newBoolProperty(name, (Boolean[])value);
		else if(value instanceof boolean[])
			return (IProperty<T>) newBoolProperty(name, (boolean[])value);
		else if(value instanceof Integer)
			return (IProperty<T>) newIntegerProperty(name, (Integer)value);
		else if(value instanceof Integer[])
			return (IProperty<T>) newIntegerProperty(name, (Integer[])value);
		else if(value instanceof int[])
			return (IProperty<T>) newIntegerProperty(name, (int[])value);
		else if(value instanceof Double)
			return (IProperty<T>) newDoubleProperty(name, (Double)value);
		else if(value instanceof Double[])
			return (IProperty<T>) newDoubleProperty(name, (Double[])value);
		else if(value instanceof double[])
			return (IProperty<T>) newDoubleProperty(name, (double[])value);
		else if(value instanceof Long)
			return (IProperty<T>) newLongProperty(name, (Long)value);
		else if(value instanceof Long[])
			return (IProperty<T>) newLongProperty(name, (Long[])value);
		else if(value instanceof long[])
			return (IProperty<T>) newLongProperty(name, (long[])value);
		else if(value instanceof String)
			return (IProperty<T>) newStringProperty(name, (String)value);
		else if(value instanceof String[])
			return (IProperty<T>) newStringProperty(name, (String[])value);
		else if(value instanceof Iterable<?>)
		{
			//cerca il primo elemento
			Object first = Iterables.getFirst( (Iterable<?>)value, null);
			// The element type comes from the first element only. For an empty iterable first is
			// null, nothing matches, and the error branch reports and returns null. A later
			// element of another type fails with ClassCastException while being copied, for
			// example [1, "x"] goes to the Integer builder and fails at "x".
			if(first instanceof Boolean)
				return (IProperty<T>) newBoolProperty(name, (Iterable<Boolean>)value);
			else if(first instanceof Integer)
				return (IProperty<T>) newIntegerProperty(name, (Iterable<Integer>)value);
			else if(first instanceof Double)
				return (IProperty<T>) newDoubleProperty(name, (Iterable<Double>)value);
			else if(first instanceof Long)
				return (IProperty<T>) newLongProperty(name, (Iterable<Long>)value);
			else if(first instanceof String)
				return (IProperty<T>) newStringProperty(name, (Iterable<String>)value);
			else
			{
				ErrorReport.reportWithStack("Cannot create property for value with type: Iterable<" + JavaUtils.getClassName(first) + ">");
				return null;
			}
		}
		else
		{
			// Reached for null and for any type not listed above, such as Float; the caller gets
			// null after the report.
			ErrorReport.reportWithStack("Cannot create property for value with type: " + JavaUtils.getClassName(value));
			return null;
		}
	}
	
	@Override
	public ICommand parseString(String str)
	{
		// Parsing and plain saving call PreParser's static methods directly, with no added error
		// handling.
		return PreParser.parseString(str);
	}
	
	@Override
	public ICommand parseFile(File fname)
	{
		return PreParser.parseFile(fname);
	}
	
	@Override
	public ICommand parseFile(File fname, String format)
	{
		return PreParser.parseFile(fname, format);
	}
	
	@Override
	public ICommand parseFile(File file, final String format, final boolean onlyUserSaved)
	{
		try
		{
			// Parsing runs in the callback given to FileUtils.safeLoad. A parser exception is
			// reported and becomes null, and an IOException from safeLoad is reported and also
			// gives null, so callers check for null rather than catch.
			return FileUtils.safeLoad(file, onlyUserSaved, new Function<File, ICommand>() {
				@Override
				public ICommand apply(File file) {
					try {
						return PreParser.parseFile(file, format);
					} catch (Exception e) {
						ErrorReport.report(e);
						return null;
					}
				}
			});
		}
		catch (IOException e)
		{
			ErrorReport.report(e);
			return null;
		}
	}
	
	@Override
	public boolean saveOnFile(ICommand cmd, File fname)
	{
		return PreParser.saveOnFile(cmd, fname);
	}
	
	@Override
	public boolean saveOnFile(ICommand cmd, File fname, String format)
	{
		return PreParser.saveOnFile(cmd, fname, format);
	}
	
	@Override
	public boolean saveOnFile(ICommand cmd, File file, String format, boolean realSave)
	{
		// Wraps the single command in an array so it takes the safeSave path, where a one-element
		// array goes back to the single-command PreParser call.
		return saveOnFile(new ICommand[]{cmd}, file, format, realSave);
	}
	
	@Override
	public boolean saveOnFile(final ICommand[] cmds, File file, final String format, final boolean realSave)
	{
		// The callback writes to the File it is handed, autoFile, not to file directly; a
		// one-element array uses the single-command PreParser overload, other arrays use the array
		// overload.
		return FileUtils.safeSave(file, realSave, new Function<File, Boolean>() {
			@Override
			public Boolean apply(File autoFile) {
				if(cmds.length == 1)
					return PreParser.saveOnFile(cmds[0], autoFile, format);
				else
					return PreParser.saveOnFile(cmds, autoFile, format);
			}
		});
	}
	
	@Override
	public boolean saveOnFile(ICommand[] cmds, File fname, String format)
	{
		return PreParser.saveOnFile(cmds, fname, format);
	}
	
	@Deprecated
	@Override
	public void deleteFile(File file)
	{
		FileUtils.deleteFile(file);
	}
}
