/*
 * Exercises the serializer in the running platform. A group holding a shared object and a nested
 * one is written to a command, then rebuilt both as a new object and into an existing one. The
 * other tests cover an unregistered class, a version 1 command upgraded by the contributed
 * converter, a converter with no path to the target version, registry reads during a bundle's
 * registration, and command cloning.
 */
package eu.zenladex.hosted;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.serialize.ISerializer;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.serialize.VersionConverter;
import eu.zenladex.utils.serialize.internal.SerializableRegistry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * A caller's group serialized, deserialized and restored in the framework, where the serialize bundle's Activator starts
 * the registry and this module's plugin.xml contributes a version converter.
 */
public class SerializationTest {

	/** A point with its coordinates in an array. */
	public static class Point implements ISerializable {
		/**
		 * This is the name under which a command identifies the class, as "hosted.Holder" does for
		 * Holder in contributedConverterUpgradesVersion1.
		 */
		private static final String serializedClassName = "hosted.Point";
		double[] xy;

		@Override
		public void write(ICmdPacker packer) {
			packer.add("xy", xy);
		}

		@Override
		public void read(ICmdUnpacker cmd) {
			xy = cmd.getPrimitive("xy");
		}
	}

	/** Two points, nested. */
	public static class Segment implements ISerializable {
		private static final String serializedClassName = "hosted.Segment";
		Point from, to;

		@Override
		public void write(ICmdPacker packer) {
			packer.add("from", from);
			packer.add("to", to);
		}

		@Override
		public void read(ICmdUnpacker cmd) {
			// Nested objects come back through getObject, so a point that is shared with the group
			// can resolve to the group's instance.
			from = cmd.getObject("from");
			to = cmd.getObject("to");
		}
	}

	@BeforeClass
	public static void startPlatform() throws Exception {
		Hosted.start();
	}

	private static Point point(double x, double y) {
		final Point p = new Point();
		p.xy = new double[] { x, y };
		return p;
	}

	@Test
	public void serializeDeserializeRestore() {
		final Holder holder = new Holder();
		holder.title = "plan";
		final Segment segment = new Segment();
		segment.from = point(1, 2);
		segment.to = point(3, 4.5);
		// The same Point is both an item of the group and the segment's start, so the round trip
		// must keep one instance rather than two copies.
		holder.items.add(segment.from);
		holder.items.add(segment);
		final ICommand cmd = ISerializer.singleton.serialize(holder);

		// deserialize creates a new Holder, and restore fills the one it is given; both results
		// are checked the same way.
		final Holder copy = ISerializer.singleton.deserialize(cmd);
		final Holder restored = new Holder();
		ISerializer.singleton.restore(cmd, restored);
		for (Holder h : new Holder[] { copy, restored }) {
			assertEquals("plan", h.title);
			final Segment s = (Segment) h.items.get(1);
			// The check is identity, not equality: Point has no equals, so this proves the shared
			// reference survived.
			assertSame(h.items.get(0), s.from);
			assertArrayEquals(new double[] { 3, 4.5 }, s.to.xy, 0);
			// Serializing the copy again must give the same text, so the round trip neither lost
			// nor reordered anything.
			assertEquals(cmd.asString(), ISerializer.singleton.serialize(h).asString());
		}

		// Holder.Other is a Holder subclass with a different serialized name, so a Holder command
		// cannot be restored into it.
		final SerializeException e = assertThrows(SerializeException.class, () -> ISerializer.singleton.restore(cmd, new Holder.Other()));
		assertEquals(SerializeException.REASON.WRONG_CLASS, e.getReason());
	}

	@Test
	public void unregisteredNestedObjectIsRefused() {
		final Holder holder = new Holder();
		// The anonymous subclass declares no serializedClassName of its own, so serializing it
		// fails even though it is nested in a valid group.
		holder.items.add(new Point() {
		});
		assertThrows(SerializeException.class, () -> ISerializer.singleton.serialize(holder));
	}

	@Test
	public void contributedConverterUpgradesVersion1() {
		// This version 1 command is built by hand with the title under its old key "name";
		// deserializing it must rename that key to "title".
		final ICommand old = ICmdCreator.singleton.newCommand("serialized", "hosted.Holder");
		old.addProperty(ICmdCreator.singleton.newIntegerProperty("_OBJID", 1));
		old.addProperty(ICmdCreator.singleton.newIntegerProperty("_VERSION", 1));
		old.addProperty(ICmdCreator.singleton.newStringProperty("name", "old plan"));
		final Holder holder = ISerializer.singleton.deserialize(old);
		assertEquals("old plan", holder.title);
	}

	@Test
	public void unreachableVersionLeavesTheCommandAsItIs() {
		final VersionConverter upAndDown = new VersionConverter() {
			@Override
			protected ImmutableSet<ConverterGroup> getConverters() {
				// One converter goes from 1 to 2 and the other from 2 back to 1, so no chain ever
				// reaches version 3.
				return ImmutableSet.of(new DelegatingConverterGroup(new Versions(1, 2), new IdentityConverter()),
						new DelegatingConverterGroup(new Versions(2, 1), new IdentityConverter()));
			}
		};
		final ICommand cmd = ICmdCreator.singleton.newCommand("serialized", "hosted.Holder");
		// With no path to the target version, convert returns the very same command object.
		assertSame(cmd, upAndDown.convert(1, 3, cmd));
	}

	/** A bundle registering while its classes are read on the display thread leaves the registry open to readers. */
	@Test
	public void registryAnswersWhileABundleRegisters() throws Exception {
		final SerializableRegistry registry = SerializableRegistry.getRegistry();
		final Bundle bundle = Platform.getBundle("eu.zenladex.hosted");
		// register waits on the display thread, which is this test thread and is not dispatching
		// yet, so the thread parks in WAITING.
		final Thread registering = new Thread(() -> registry.register(bundle));
		registering.start();
		while (registering.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		// The reader must finish within two seconds while registration is still blocked;
		// readerWaited records whether it did not.
		final Thread reader = new Thread(() -> registry.getVersion("hosted.Holder"));
		reader.start();
		reader.join(2000);
		final boolean readerWaited = reader.isAlive();
		// Only now does the test thread dispatch display events, which lets the registration
		// complete.
		while (registering.isAlive()) {
			if (!Display.getDefault().readAndDispatch()) {
				Thread.sleep(5);
			}
		}
		reader.join();
		assertFalse(readerWaited);
		assertEquals(Integer.valueOf(2), registry.getVersion("hosted.Holder"));
	}

	@Test
	public void cloneCopiesTheCommandUnderTheParent() {
		final ICommand parent = ICmdCreator.singleton.newCommand("parent", null);
		final ICommand cmd = ICmdCreator.singleton.newCommand("cmd", "value");
		final ICommand copy = ICmdCreator.singleton.clone(cmd, parent);
		assertSame(parent, copy.getParent());
		assertEquals("value", copy.getValue());
	}
}
