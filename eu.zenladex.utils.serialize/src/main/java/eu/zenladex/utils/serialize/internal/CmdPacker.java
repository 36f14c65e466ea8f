/*
 * Turns a registered ISerializableGroup into a tree of Command objects, which a caller retrieves
 * through getCommand. The public constructor builds the root command with the group's registered
 * class name, an _OBJID and, when known, a _VERSION. It then lets the group write its fields
 * through a packer bound to that same root. Every nested packer, from addSection or from a nested
 * object, shares one ObjectReference. Object ids are therefore unique across the whole tree, and
 * an object reached twice is written in full only once.
 */
package eu.zenladex.utils.serialize.internal;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.serialize.components.Command;

import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CmdPacker implements ICmdPacker {
	
	private final ICommand command;
	private final ObjectReference ref; 


	/**
	 * Assigns ids by identity rather than equals, so two equal but distinct objects get separate
	 * ids. incrementAndGet starts at 1, so the root group gets id 1 and the first nested object
	 * gets id 2.
	 */
	private static class ObjectReference {
		private final AtomicInteger referenceIdGenerator = new AtomicInteger(0);
		private final IdentityHashMap<ISerializable, Integer> reference = new IdentityHashMap<ISerializable, Integer>();
		
		public Integer get(ISerializable obj) {
			return reference.get(obj);
		}
		
		public int add(ISerializable obj) {
			int id = referenceIdGenerator.incrementAndGet();
			reference.put(obj, id);
			return id;
		}
	}

	public CmdPacker(ISerializableGroup group) throws SerializeException {
		ref = new ObjectReference();
		
		// An unregistered root class throws before any command is built. A missing version, by
		// contrast, is only reported, and the command goes on without _VERSION.
		String serializedClassName = SerializableRegistry.getRegistry().getSerializedClassName(group.getClass());
		if (serializedClassName == null) {
			throw new SerializeException("The class " + group.getClass().getName() + " has not been registered", SerializeException.REASON.UNKNOWN); 
		}

		command = new Command(null, "serialized", serializedClassName);
        command.addProperty(ICmdCreator.singleton.newIntegerProperty("_OBJID", ref.add(group)));
        Integer version = SerializableRegistry.getRegistry().getVersion(serializedClassName);
        if (version != null) {
            command.addProperty(ICmdCreator.singleton.newIntegerProperty("_VERSION", version.intValue()));
        }
        else {
            ErrorReport.report("Cannot find the version of " + serializedClassName + " (" + group.getClass().getName() + ")");
        }
		// The group writes into a packer that wraps this same command, so its fields become
		// properties of the root rather than of a child.
		group.write(new CmdPacker(command, ref));
	}

	/**
	 * Takes the caller's ObjectReference instead of creating a new one. This keeps ids unique and
	 * lets later adds find objects written elsewhere in the tree.
	 */
	private CmdPacker(ICommand command, ObjectReference ref) {
		this.command = command;
		this.ref = ref;
	}

	public ICommand getCommand() {
		return command;
	}
	

    @Override
    public ICmdPacker addSection(String tag) {
        // A section is a command built on this one with the name _SECTION_ plus the tag and no
        // class name, so tag "pos" yields "_SECTION_pos". Its packer shares the same reference
        // map.
        return new CmdPacker(new Command(this.command, "_SECTION_"+tag, null), this.ref);
    }
	
	@Override
	public void add(String nm, boolean v) {
		command.addProperty(ICmdCreator.singleton.newBoolProperty(nm, v));
	}

	@Override
	public void add(String nm, boolean[] v) {
		command.addProperty(ICmdCreator.singleton.newBoolProperty(nm, v));
	}

	@Override
	public void add(String nm, int v) {
		command.addProperty(ICmdCreator.singleton.newIntegerProperty(nm, v));
	}

	@Override
	public void add(String nm, int[] v) {
		command.addProperty(ICmdCreator.singleton.newIntegerProperty(nm, v));
	}

	@Override
	public void add(String nm, double v) {
		command.addProperty(ICmdCreator.singleton.newDoubleProperty(nm, v));
	}

	@Override
	public void add(String nm, double[] v) {
		command.addProperty(ICmdCreator.singleton.newDoubleProperty(nm, v));
	}

	@Override
	public void add(String nm, long v) {
		command.addProperty(ICmdCreator.singleton.newLongProperty(nm, v));
	}

	@Override
	public void add(String nm, long[] v) {
		command.addProperty(ICmdCreator.singleton.newLongProperty(nm, v));
	}

	@Override
	public void add(String nm, String v) {
		command.addProperty(ICmdCreator.singleton.newStringProperty(nm, v));
	}

	@Override
	public void add(String nm, String[] v) {
		command.addProperty(ICmdCreator.singleton.newStringProperty(nm, v));
	}

	/**
	 * The checks run in order: null, then tag validity through Command.isValidName, then
	 * registration. Each one throws SerializeException before anything is added.
	 */
	@Override
	public void add(String nm, ISerializable obj) throws SerializeException {
		if (obj == null)
			throw new SerializeException("Cannot serialize null values", SerializeException.REASON.UNKNOWN);
		if (!Command.isValidName(nm)) {
			throw new SerializeException("Invalid TAG \"" + nm + "\"", SerializeException.REASON.UNKNOWN);
		}
		
		// Only registered classes can be packed, as for the root group.
		String serName = SerializableRegistry.getRegistry().getSerializedClassName(obj.getClass());
		if (serName == null) {
			throw new SerializeException("The class " + obj.getClass().getName() + " has not been registered", SerializeException.REASON.UNKNOWN);
		}
		Integer objRefID = ref.get(obj);
		if (objRefID != null) {
			// already written: emit only a reference to the earlier object id
			Command subCmd = new Command(this.command, nm, "*"+serName);
			subCmd.addProperty(ICmdCreator.singleton.newIntegerProperty("_OBJID", objRefID.intValue()));
		} else {
			// The id is recorded before obj.write runs. Any path from obj's own fields back to obj
			// therefore already takes the reference branch above.
			objRefID = ref.add(obj);

			Command child = new Command(this.command, nm, serName);

			child.addProperty(ICmdCreator.singleton.newIntegerProperty("_OBJID", objRefID.intValue()));

			obj.write(new CmdPacker(child, this.ref));
		}

	}
	

	@Override
	public String toString() {
		return command.toString();
	}


}
