package eu.zenladex.hosted;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.serialize.ISerializableGroup;

import java.util.List;

/**
 * A caller's top-level group: a title and the serializables it holds. Version 1 stored the title as "name"; the
 * converter this module contributes (plugin.xml) upgrades it.
 */
public class Holder extends ModelObject implements ISerializableGroup {
	/**
	 * HolderConverter and SerializationTest build commands under this exact name, so it must not
	 * change alone.
	 */
	private static final String serializedClassName = "hosted.Holder";
	/**
	 * HolderConverter upgrades version 1 to 2. Raising this needs a conversion step from 2 as
	 * well.
	 */
	private static final int serializedVersion = 2;

	String title;
	final List<ISerializable> items = Lists.newArrayList();

	@Override
	public boolean isDirty() {
		// Reports dirty at all times; saved() keeps no state to clear.
		return true;
	}

	@Override
	public void saved() {
	}

	@Override
	public void write(ICmdPacker packer) {
		packer.add("title", title);
		for (ISerializable item : items) {
			packer.add("item", item);
		}
	}

	@Override
	public void read(ICmdUnpacker cmd) {
		title = cmd.getPrimitive("title");
		// Items come back in the order written under the repeated "item" key; tests index into
		// this list.
		Iterables.addAll(items, cmd.<ISerializable> getObjects("item"));
	}

	/** Another group, to restore into the wrong class. */
	public static class Other extends Holder {
		/**
		 * A different name and version from Holder, so restoring a Holder command into it fails
		 * with WRONG_CLASS.
		 */
		private static final String serializedClassName = "hosted.Other";
		private static final int serializedVersion = 1;
	}
}
