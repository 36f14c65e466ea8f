/*
 * Rebuilds objects from a parsed command tree whose root is the "serialized" node. Each unpacker
 * wraps one command node. Every child unpacker it creates for sections, nested objects or
 * iterators shares the same map from object IDs to objects already built, so nodes whose class
 * name starts with '*' resolve to an existing instance. restoreState fills a caller-supplied group
 * after strict class-name and version checks, while getGroup creates a new group and runs a
 * registered VersionConverter when the versions differ. Objects go into the map before their read
 * call, so a nested reference back to an object that is still being read gets that same, partly
 * filled instance.
 */
package eu.zenladex.utils.serialize.internal;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICmdUnpackerHelper;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.IProperty;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.ISerializableWithHelper;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.serialize.SerializeException.REASON;
import eu.zenladex.utils.serialize.VersionConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CmdUnpacker implements ICmdUnpacker {
	
	/**
	 * The command.
	 */
	private final ICommand command;
	/**
	 * The already unpacked object.
	 */
	private final Map<Integer, Object> objects;
	
	/**
	 * Constructor.
	 *
	 * @param data the loaded data
	 */
	public CmdUnpacker(ICommand data) {
		// The given command may be the "serialized" node itself or contain it as a sub-command; if
		// neither holds, command is null and restoreState and getGroup throw.
		if (data.getName() != null && data.getName().equals("serialized")) {
			this.command = data;
		} else {
			this.command = data.getSubCmdByName("serialized");
		}
		// Each public construction starts an empty ID map; only the private constructor shares an
		// existing one.
		this.objects = new HashMap<Integer, Object>();
	}
	
	public void restoreState(ISerializableGroup group) throws SerializeException {
		this.restoreState(group, null);
	}
	
	public void restoreState(ISerializableGroup group, ICmdUnpackerHelper helper) throws SerializeException {
		if (this.command == null) {
			throw new SerializeException("Cannot deserialize the command: missing \"serialized\" entry", REASON.UNKNOWN);
		} else {
			String serializedClassName = this.command.getValue();
			@SuppressWarnings("deprecation")
			String targetClassName = SerializableRegistry.getRegistry().getSerializedClassName(group.getClass());
			// Names are compared exactly, without the updateName mapping that getGroup applies.
			if (!serializedClassName.equals(targetClassName)) {
				ErrorReport.reportWithStack("Class names do not match: " + serializedClassName + " vs " + targetClassName);
				throw new SerializeException("Class name do not match", REASON.WRONG_CLASS);
			}
			
			// The version stored in the data must equal the registered class version; a missing
			// version on either side, or any difference, is passed to ErrorReport.reportAndThrow.
			Integer vFile = this.command.getPropertyValueByName("_VERSION");
			Integer vClass = SerializableRegistry.getRegistry().getVersion(serializedClassName);
			if (vFile == null) {
				ErrorReport.reportAndThrow(new SerializeException("Missing version for ISerializableGroup " + serializedClassName, REASON.OLD_VERSION));
			} else if (vClass == null) {
				ErrorReport.reportAndThrow(new SerializeException("Cannot find the version of " + serializedClassName, REASON.OLD_VERSION));
			} else if (!vFile.equals(vClass)) {
				ErrorReport.reportAndThrow(new SerializeException("Version mismatch on " + serializedClassName + ": " + vFile + " vs " + vClass, REASON.OLD_VERSION));
			}
			
			// The group is registered under its ID before read, so nested '*' references with that
			// ID return this same group.
			Integer objectID = this.command.getPropertyValueByName("_OBJID");
			this.objects.put(objectID, group);
			
			// The child unpacker wraps the same node but shares the map, so read sees the node's
			// own properties and sub-commands.
			CmdUnpacker objUnpacker = new CmdUnpacker(this.command, this.objects);
			if (group instanceof ISerializableWithHelper) {
				((ISerializableWithHelper) group).read(objUnpacker, helper);
			} else {
				group.read(objUnpacker);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ISerializableGroup> T getGroup() throws SerializeException {
		return (T) this.getGroup(null);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ISerializableGroup> T getGroup(ICmdUnpackerHelper helper) throws SerializeException {
		if (this.command == null) {
			throw new SerializeException("Cannot deserialize the command: missing \"serialized\" entry", REASON.UNKNOWN);
		} else {
			ICommand cmd;
			// The stored name passes through the registry's updateName before the version lookup.
			String serializedClassName = SerializableRegistry.getRegistry().updateName(this.command.getValue());
			Integer vFile = this.command.getPropertyValueByName("_VERSION");
			Integer vClass = SerializableRegistry.getRegistry().getVersion(serializedClassName);
			// Unlike restoreState, missing version information is only reported, and the data is
			// read without conversion.
			if (vFile == null) {
				ErrorReport.report("Missing version for ISerializableGroup " + serializedClassName);
				cmd = this.command;
			} else if (vClass == null) {
				ErrorReport.report("Cannot find the version of " + serializedClassName);
				cmd = this.command;
			} else if (vFile.equals(vClass)) {
				cmd = this.command;
			} else {
				if (Debug.isEnabled()) {
					Debug.log("Convert " + serializedClassName + " from " + vFile + " to " + vClass);
				}
				// For example, file version 2 and class version 3 lead to conv.convert(2, 3,
				// command), and the converted command is read instead of the stored one.
				VersionConverter conv = VersionConverter.getConverter(serializedClassName);
				if (conv != null) {
					cmd = conv.convert(vFile, vClass, this.command);
				} else {
					ErrorReport.report("Cannot finda a converter for " + serializedClassName);
					cmd = this.command;
				}
			}
			// The possibly converted command is built through the same path as nested objects,
			// sharing this unpacker's ID map.
			return (T) this.getObject(cmd, helper);
		}
	}
	
	/**
	 * Used for every child unpacker, so the whole tree keeps one ID map.
	 */
	private CmdUnpacker(ICommand command, Map<Integer, Object> objects) {
		this.command = command;
		this.objects = objects;
	}
	
	public ICmdUnpacker getSection(String tag) throws SerializeException {
		// A section with tag "pos" is stored as the sub-command "_SECTION_pos"; a missing section
		// throws instead of returning null.
		ICommand subCmd = this.command.getSubCmdByName("_SECTION_" + tag);
		if (subCmd == null) {
			throw new SerializeException("Cannot find section " + tag, REASON.UNKNOWN);
		}
		return new CmdUnpacker(subCmd, this.objects);
	}
	
	public Iterable<ICmdUnpacker> getSections(final String tag) {
		
		return new Iterable<ICmdUnpacker>() {
			
			private final Iterable<ICommand> cmd;
			
			{
				// The sub-command lookup runs once, when the Iterable is created, and every
				// iterator walks that result.
				this.cmd = CmdUnpacker.this.command.getAllSubCmdByName("_SECTION_" + tag);
			}
			
			public Iterator<ICmdUnpacker> iterator() {
				return new Iterator<ICmdUnpacker>() {
					final Iterator<ICommand> it;
					
					{
						this.it = cmd.iterator();
					}
					
					public boolean hasNext() {
						return this.it.hasNext();
					}
					
					public ICmdUnpacker next() {
						// Each section becomes a new unpacker that shares the ID map.
						return new CmdUnpacker(this.it.next(), CmdUnpacker.this.objects);
					}
					
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
		
	}
	
	@SuppressWarnings("unchecked")
	public <T > T getPrimitive(String name) throws SerializeException {
		// A missing property yields null. The cast is unchecked, so a value of the wrong type
		// fails only when the caller uses the result.
		IProperty<?> property = this.command.getPropertyByName(name);
		if (property == null) {
			return null;
		}
		return (T) property.getValue();
	}
	
	public <T > T getPrimitive(String name, Class<T> type) throws SerializeException {
		// The type argument only guides inference; the value is not checked against it.
		return this.<T>getPrimitive(name);
	}
	
	public <T > Iterable<T> getPrimitives(String name, Class<T> type) throws SerializeException {
		return this.<T>getPrimitives(name);
	}
	
	public <T > Iterable<T> getPrimitives(final String name) throws SerializeException {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				return new Iterator<T>() {
					Iterator<IProperty<?>> it;
					
					{
						// The property lookup runs each time an iterator is created.
						this.it = CmdUnpacker.this.command.getAllPropertiesByName(name).iterator();
					}
					
					
					public boolean hasNext() {
						return this.it.hasNext();
					}
					
					@SuppressWarnings("unchecked")
					public T next() {
						IProperty<?> property = this.it.next();
						// A null element in the property list throws instead of being returned as
						// null.
						if (property == null) {
							throw new SerializeException("Cannot find property " + name, REASON.UNKNOWN);
						}
						return (T) property.getValue();
					}
					
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
	
	public <T extends ISerializable > T getObject(String name, ICmdUnpackerHelper helper) throws SerializeException {
		// A missing sub-command makes getObject return null.
		return this.<T>getObject(this.command.getSubCmdByName(name), helper);
	}
	
	public <T extends ISerializable > T getObject(String name) throws SerializeException {
		return this.<T>getObject(name, (ICmdUnpackerHelper) null);
	}
	
	public <T extends ISerializable > T getObject(String name, Class<T> type) throws SerializeException {
		return this.<T>getObject(name, (ICmdUnpackerHelper) null);
	}
	
	public <T extends ISerializable > T getObject(String name, ICmdUnpackerHelper helper, Class<T> type) throws SerializeException {
		return getObject(name, helper);
	}
	
	@SuppressWarnings("unchecked")
	private <T extends ISerializable > T getObject(ICommand subcmd, ICmdUnpackerHelper helper) throws SerializeException {
		if (subcmd == null) {
			return null;
		}
		String classname = subcmd.getValue();
		Integer objectID = subcmd.getPropertyValueByName("_OBJID");
		
		// a class name starting with '*' refers to an object already unpacked
		if (classname.startsWith("*")) {
			// If no object was registered under that ID yet, the map returns null.
			return (T) this.objects.get(objectID);
		} else {
			try {
				// The registry creates an instance from the stored class name;
				// ClassNotFoundException is reported and turned into a WRONG_CLASS error.
				ISerializable obj = SerializableRegistry.getRegistry().get(classname);
				// Registering before read lets cyclic references inside the object resolve to this
				// instance.
				this.objects.put(objectID, obj);
				CmdUnpacker objUnpacker = new CmdUnpacker(subcmd, this.objects);
				if (obj instanceof ISerializableWithHelper) {
					((ISerializableWithHelper) obj).read(objUnpacker, helper);
				} else {
					obj.read(objUnpacker);
				}
				return (T) obj;
			} catch (ClassNotFoundException e) {
				ErrorReport.report(e);
				throw new SerializeException("unable to create object of class" + classname, REASON.WRONG_CLASS);
			}
		}
	}
	
	public <T extends ISerializable > Iterable<T> getObjects(String name) throws SerializeException {
		return this.<T>getObjects(name, (ICmdUnpackerHelper) null);
	}
	
	public <T extends ISerializable > Iterable<T> getObjects(final String name, final ICmdUnpackerHelper helper) throws SerializeException {
		return new Iterable<T>() {
			public Iterator<T> iterator() {
				return new Iterator<T>() {
					Iterator<ICommand> it;
					
					{
						// Objects are built lazily in next. A second pass over the same Iterable
						// builds new instances and replaces the map entries under their IDs.
						this.it = CmdUnpacker.this.command.getAllSubCmdByName(name).iterator();
					}
					
					
					public boolean hasNext() {
						return this.it.hasNext();
					}
					
					@SuppressWarnings("unchecked")
					public T next() {
						return (T) getObject(this.it.next(), helper);
					}
					
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
	
	public <T extends ISerializable > Iterable<T> getObjects(String name, Class<T> type) throws SerializeException {
		// The type argument is not used at run time.
		return this.<T>getObjects(name, (ICmdUnpackerHelper) null);
	}
	
	public <T extends ISerializable > Iterable<T> getObjects(String name, ICmdUnpackerHelper helper, Class<T> type) throws SerializeException {
		return getObjects(name, helper);
	}
}
