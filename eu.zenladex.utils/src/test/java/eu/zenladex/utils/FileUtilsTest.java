/*
 * Runs file helpers against a fresh temporary folder for each test: repeated safe saves with and
 * without the flag and the loads that read them back, copying, listing, sizing, checksums, gzip
 * streams, zipping and deletion, plus name helpers and a directory whose listing is null.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Safe save/load with autosave and backup copies, file helpers, gzip, MD5 and zip.
 */
public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reports success as a boolean, the form a safeSave callback returns.
	 */
	private static boolean write(File f, String text) {
		try {
			Files.write(text, f, Charsets.UTF_8);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String read(File f) {
		try {
			return Files.toString(f, Charsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void savesLoadsCopiesAndZips() throws IOException {
		File dir = tmp.getRoot();
		File file = new File(dir, "data.txt");
		// Saves v1 and v2 with the flag set and v3 without; the failing callback then makes
		// safeSave return false without spoiling v3.
		assertTrue(FileUtils.safeSave(file, true, f -> write(f, "v1")));
		assertTrue(FileUtils.safeSave(file, true, f -> write(f, "v2")));
		assertTrue(FileUtils.safeSave(file, false, f -> write(f, "v3")));
		assertFalse(FileUtils.safeSave(file, false, f -> false));
		// The test expects v1 in the .bak copy, v3 from a plain load and v2 from a load with the
		// flag set.
		assertEquals("v1", read(new File(dir, "data.txt.bak")));
		assertEquals("v3", FileUtils.safeLoad(file, false, FileUtilsTest::read));
		assertEquals("v2", FileUtils.safeLoad(file, true, FileUtilsTest::read));

		File sub = tmp.newFolder("sub");
		File copy = FileUtils.copyFile(file, new File(sub, "copy.txt"));
		assertEquals(ImmutableList.of(copy), Lists.newArrayList(FileUtils.listFilesRecursive(sub, ".txt")));
		// The copy holds "v3", so the folder's size is 2 bytes.
		assertEquals(2, FileUtils.getSize(sub));
		// A file holding "abc" must give this fixed lowercase hex checksum.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.calculateChecksum(tmpFile("abc")));

		File gz = new File(dir, "data.gz");
		// true selects gzip for both writing and reading, so the bytes round-trip unchanged.
		try (OutputStream os = FileUtils.createOutputStream(gz, true)) {
			os.write("zipped".getBytes(Charsets.UTF_8));
		}
		try (InputStream is = FileUtils.createInputStream(gz, true)) {
			assertEquals("zipped", new String(ByteStreams.toByteArray(is), Charsets.UTF_8));
		}

		File zip = new File(dir, "all.zip");
		// Entries are named by File::getName; the folder contributes its file but no entry of its
		// own, and nothing is prefixed with "sub".
		ZipUtils.zip(ImmutableList.of(sub, gz), zip, File::getName);
		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals(ImmutableSet.of("copy.txt", "data.gz"),
					ImmutableSet.copyOf(Lists.transform(java.util.Collections.list(zf.entries()), e -> e.getName())));
		}
		assertTrue(FileUtils.deleteDirectory(sub) && !sub.exists());
		FileUtils.deleteFile(file);
		// deleteFile removes the .bak copy along with the file.
		assertFalse(new File(dir, "data.txt.bak").exists() || file.exists());
	}

	private File tmpFile(String text) throws IOException {
		File f = tmp.newFile();
		write(f, text);
		return f;
	}

	@Test
	public void extensionsAndSafeFileNamesFollowTheJavadoc() throws IOException {
		assertEquals("", FileUtils.getExtension("README"));
		// The extension is lowercased and keeps both parts of "TAR.gz".
		assertEquals("tar.gz", FileUtils.getExtension("a.TAR.gz"));
		assertEquals("a.b.txt", FileUtils.getSafeFile(new File(tmp.getRoot(), "a.b.txt")).getName());
		tmp.newFile("Doc.txt");
		// "doc.txt" clashes with the existing "Doc.txt" although the case differs, so ".1" is
		// inserted before the extension.
		assertEquals("doc.1.txt", FileUtils.getSafeFile(new File(tmp.getRoot(), "doc.txt")).getName());
	}

	@Test
	public void sizeListingAndDeleteSkipADirectoryThatCannotBeListed() throws IOException {
		tmpFile("abc");
		// listFiles gives null for a directory that cannot be read
		File unreadable = new File(tmp.newFolder("locked").getPath()) {
			@Override
			public File[] listFiles() {
				return null;
			}

			@Override
			public File[] listFiles(FileFilter filter) {
				return null;
			}
		};
		// Only the 3 bytes of "abc" count; the null listing adds nothing instead of failing.
		assertEquals(3, FileUtils.getSize(ImmutableList.of(tmp.getRoot(), unreadable)));
		assertTrue(Iterables.isEmpty(FileUtils.listFilesRecursive(unreadable)));
		// The folder is empty on disk, so deleting it succeeds despite the null listing.
		assertTrue(FileUtils.deleteDirectory(unreadable) && !unreadable.exists());
	}
}
