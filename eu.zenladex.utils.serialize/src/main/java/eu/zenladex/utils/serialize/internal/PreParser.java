package eu.zenladex.utils.serialize.internal;

import eu.zenladex.utils.NativeLibraries;
import eu.zenladex.utils.serialize.ICommand;

import java.io.File;

/**
 * The PreParser allows to read serialized data from a file.
 */
public class PreParser {
	
	/** Load the library. */
	static {
		try {
			System.loadLibrary("nxJVParser");
			NativeLibraries.loaded("nxJVParser", PreParser.class);
		} catch (Error e) {
			NativeLibraries.error("nxJVParser", PreParser.class, e);
		}
	}
	
	
	/**
	 * Parse a file with the default format (flat).
	 *
	 * @param fname the file name
	 * @return the parsed data.
	 */
	static public ICommand parseFile(File fname) {
		// The default format is "flatAscii"; the path is made absolute before it goes to native
		// code.
		return loadfromfile(fname.getAbsolutePath(), "flatAscii");
	}
	
	/**
	 * Parse a file.
	 *
	 * @param fname the file name
	 * @param format the format
	 * @return the parsed data
	 */
	static public ICommand parseFile(File fname, String format) {
		return loadfromfile(fname.getAbsolutePath(), format);
	}
	
	/**
	 * Parse a string.
	 *
	 * @param str the string
	 * @return the parsed data
	 */
	static public ICommand parseString(String str) {
		return loadfromstring(str);
	}
	
	
	/**
	 * Save data on a file with the default format (flat).
	 *
	 * @param cmd the data to save
	 * @param fname the file name
	 * @return true, if successful
	 */
	static public boolean saveOnFile(ICommand cmd, File fname) {
		// Writes in the same "flatAscii" default that parseFile reads, so a default save can be
		// read back by a default parse.
		return saveonfile(cmd, fname.getAbsolutePath(), "flatAscii");
	}
	
	/**
	 * Save data on a file.
	 *
	 * @param cmd the data to save
	 * @param fname the file name
	 * @param format the format
	 * @return true, if successful
	 */
	static public boolean saveOnFile(ICommand cmd, File fname, String format) {
		return saveonfile(cmd, fname.getAbsolutePath(), format);
	}
	
	/**
	 * Save vector data on a file.
	 *
	 * @param vcmd the data to save
	 * @param fname the file name
	 * @param format the format
	 * @return true, if successful
	 */
	static public boolean saveOnFile(ICommand[] vcmd, File fname, String format) {
		// Writes several top-level commands into one file.
		return vsaveonfile(vcmd, fname.getAbsolutePath(), format);
	}
	
	/**
	 * Implemented in the nxJVParser native library; the Java methods above only convert File to an
	 * absolute path and pick a default format.
	 */
	private static native ICommand loadfromfile(String fileName, String format);
	private static native ICommand loadfromstring(String str);
	private static native boolean saveonfile(ICommand cmd, String fileName, String format);
	private static native boolean vsaveonfile(ICommand[] cmds, String fileName, String format);
}
