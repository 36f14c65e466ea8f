/*
 * Builds command trees through ICmdCreator.singleton, saves them and parses them back from the
 * file and from its text, comparing asString forms. The static block clears an old log and sets
 * the report property when the class loads. removeLog deletes the log after all tests.
 */
package eu.zenladex.utils.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command trees saved on files and read back through the nxJVParser stand-in. Reporting
 * is on, so reports go to ErrorReport-standalone.log in the working directory.
 */
public class CommandFilesTest {
	private static final File LOG = new File("ErrorReport-standalone.log");
	private static final ICmdCreator C = ICmdCreator.singleton;

	static {
		LOG.delete();
		System.setProperty("report", "true");
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@AfterClass
	public static void removeLog() {
		LOG.delete();
	}

	@Test
	public void savedTreeReadsBackEqual() throws IOException {
		// The value mixes quotes, a comma, braces, a newline and a trailing backslash, so the
		// round trip covers all of them.
		ICommand root = C.newCommand("root", "a \"quoted\", {braced}\nvalue \\");
		root.addProperty(C.newDoubleProperty("d", 0.1));
		root.addProperty(C.newIntegerProperty("i", -7));
		root.addProperty(C.newStringProperty("s", "x, \"y\" }\n"));
		root.addProperty(C.newBoolProperty("b", true));
		// Long.MIN_VALUE here and 1L << 40 below are out of int range, so longs must come back
		// without being narrowed.
		root.addProperty(C.newLongProperty("l", Long.MIN_VALUE));
		ICommand sub = C.newCommand(root, "sub", null);
		sub.addProperty(C.newDoubleProperty("vd", new double[] { 1.5, -2e-300 }));
		// An empty array and, in vs, an empty string must also survive the round trip.
		sub.addProperty(C.newIntegerProperty("vi", new int[0]));
		sub.addProperty(C.newStringProperty("vs", new String[] { "a,b", "", "{" }));
		sub.addProperty(C.newBoolProperty("vb", new boolean[] { true, false }));
		sub.addProperty(C.newLongProperty("vl", new long[] { 1L << 40 }));
		C.newCommand(sub, "leaf", "");

		File file = dir.newFile("tree.txt");
		assertTrue(C.saveOnFile(root, file));
		assertEquals(root.asString(), C.parseFile(file).asString());
		ICommand parsed = C.parseString(Files.toString(file, Charsets.UTF_8));
		assertEquals(root.asString(), parsed.asString());
		// parseString is expected to return a command holding root as a sub-command, whose s value
		// must match the original text exactly.
		assertEquals("x, \"y\" }\n", parsed.getSubCmdByName("root").getPropertyValueByName("s"));
	}

	@Test
	public void longValuesMakeLongProperties() {
		// newProperty is expected to pick the long kind both for a Long and for a list of Longs.
		assertEquals(C.newLongProperty("n", 5L).asString(), C.newProperty("n", 5L).asString());
		assertEquals(C.newLongProperty("v", new long[] { 1, 2 }).asString(), C.newProperty("v", ImmutableList.of(1L, 2L)).asString());
	}

	@Test
	public void autosaveIsReadUnlessOnlyUserSaved() {
		File file = new File(dir.getRoot(), "safe.txt");
		ICommand user = C.newCommand("doc", "user");
		ICommand auto = C.newCommand("doc", "auto");
		// The same file gets a user save (true) and then an automatic one (false); the last flag
		// of parseFile chooses which of the two is read back.
		assertTrue(C.saveOnFile(user, file, null, true));
		assertTrue(C.saveOnFile(auto, file, null, false));
		assertEquals(auto.asString(), C.parseFile(file, null, false).asString());
		assertEquals(user.asString(), C.parseFile(file, null, true).asString());
	}

	@Test
	public void equivalentCommandSkipsCommandsWithoutTheKey() {
		ICommand bare = C.newCommand("item", null);
		ICommand keyed = C.newCommand("item", null);
		keyed.addProperty(C.newIntegerProperty("id", 1));
		ICommand base = C.newCommand("item", null);
		base.addProperty(C.newIntegerProperty("id", 1));
		// bare lacks id and is passed over; keyed matches base on id and is returned as the same
		// instance.
		assertSame(keyed, ICommandUtils.getEquivalentCommandInList(ImmutableList.of(bare, keyed), base, "id").get());
	}

	@Test
	public void mistakesGiveNullAndAReport() throws IOException {
		File missing = new File(dir.getRoot(), "missing.txt");
		assertNull(C.parseFile(missing));
		assertNull(C.parseFile(missing, null, false));
		assertNull(C.parseString("not a command tree"));
		assertFalse(C.saveOnFile(C.newCommand("doc", null), missing, "xml"));
		// Each mistake is expected to have written its own report to the log.
		String log = Files.toString(LOG, Charsets.UTF_8);
		for (String s : new String[] { "cannot read " + missing.getAbsolutePath(), "Cannot load",
				"',' expected after a property name, line 1", "unknown format \"xml\"" })
			assertTrue(s, log.contains(s));
	}
}
