/*
 * Converts groups to commands and back by delegating each call to a newly built CmdPacker or
 * CmdUnpacker, so no state is kept between calls. The helper overloads pass their helper on to the
 * unpacker; the other overloads call it without one.
 */
package eu.zenladex.utils.serialize.internal;

import eu.zenladex.utils.serialize.ICmdUnpackerHelper;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.ISerializer;
import eu.zenladex.utils.serialize.SerializeException;

public class Serializer implements ISerializer {
	@Override
	public ICommand serialize(ISerializableGroup obj) throws SerializeException {
		return new CmdPacker(obj).getCommand();
	}
	
	@Override
	public <T extends ISerializableGroup> T deserialize(ICommand command) throws SerializeException {
		// The result type T is taken from the caller's context and returned from getGroup as is.
		return new CmdUnpacker(command).getGroup();
	}
	
	@Override
	public <T extends ISerializableGroup> T deserialize(ICommand command, ICmdUnpackerHelper helper) throws SerializeException {
		return new CmdUnpacker(command).getGroup(helper);
	}
	
	@Override
	public void restore(ICommand command, ISerializableGroup target) throws SerializeException {
		// Unlike deserialize, this fills the given target from the command rather than creating a
		// new group.
		new CmdUnpacker(command).restoreState(target);
	}
	
	@Override
	public void restore(ICommand command, ISerializableGroup target, ICmdUnpackerHelper helper) throws SerializeException {
		new CmdUnpacker(command).restoreState(target, helper);
	}
}
