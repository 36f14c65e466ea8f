package eu.zenladex.utils;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * File utilities 
 */
public class FileUtils {
	public static final Charset ENCODING = Charsets.UTF_8;
	
	/**
	 * Obtains the full name of a file without extension
	 * @param file file reference
	 * @return the full name
	 */
	public static String getNameWithoutExtension(File file) {
		if (file == null) {
			return null;
		}
		return getNameWithoutExtension(file.getName());
	}
	
	/**
	 * Obtains the full name of a file without extension.
	 * The file name should not include the parent path
	 * @param fileName the file name
	 * @return the full name
	 */
	public static String getNameWithoutExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Cuts at the first dot, so "a.tar.gz" gives "a" and ".hidden" gives "".
		int dotIndex = fileName.indexOf('.');
		if (dotIndex < 0) {
			return fileName;
		} else {
			return fileName.substring(0, dotIndex);
		}
	}
	/**
	 * Function to obtain name of a file without extension 
	 */
	public static final Function<String, String> nameWithoutExtension = new Function<String, String>() {
		public String apply(String fileName) {return getNameWithoutExtension(fileName);}
	};
	
	/**
	 * Obtains the (lowercase) extension of a file name
	 * @param fileName the file name
	 * @return the file name extension
	 */
	public static String getExtension(String fileName) {
		// Uses the first dot, so "a.tar.gz" gives "tar.gz"; a name with no dot has no extension
		// and gives "". A null name throws.
		int dot = fileName.indexOf('.');		
		if (dot >= 0) {
			return fileName.substring(dot + 1).toLowerCase();
		} else {
			return "";
		}
	}	
	
	/**
	 * Create a file reference that has no name collision.
	 * The algorithm is the following: if a file with exactly the name provided (optionally
	 * followed by a number) exists it is returned, otherwise try to use the name provided
	 * or added numbers from 1 till there is no collision. 
	 * Capitalization of file name is not considered when checking collisions
	 * 
	 * @param orig the files 
	 * @return a reference to an existing matching file or to a file that has no collision with existing files
	 */
	public static File getSafeFile(File orig) {
		File parent = orig.getParentFile();
		String fileName = orig.getName();
		int lastDotIndex = fileName.lastIndexOf('.');
		// Name ends where the extension starts, at the last dot: "a.b.txt" gives "a.b" and ".txt".
		final String name = lastDotIndex<0?fileName:fileName.substring(0, lastDotIndex);
		final String ext = lastDotIndex<0?"":fileName.substring(lastDotIndex);
		
		if (ErrorReport.isEnabledExtensive() && !JavaUtils.nameValidator.matcher(name).matches()) {
			ErrorReport.reportWithStack("Invalid name: " + name);
		}
		
		File[] listFiles = parent.listFiles(new FileFilter() {
			// Matches name, an optional ".<digits>" counter, then ext, ignoring case: for
			// "Doc.txt" it accepts "doc.txt" and "DOC.3.TXT".
			final Pattern namePattern = Pattern.compile("^" + Pattern.quote(name.toLowerCase()) + "(\\.[0-9]+)?" + Pattern.quote(ext.toLowerCase()) + "$");  
			public boolean accept(File f) {
				return namePattern.matcher(f.getName().toLowerCase()).matches();
			}});
		ImmutableList<File> files;
		// listFiles returns null when the parent is missing or not a directory; treated as no
		// collisions.
		if (listFiles==null) {
			files = ImmutableList.of();
		} else {
			files = ImmutableList.copyOf(listFiles);
		}
		if (files.isEmpty()) {
			return new File(parent, name + ext);
		} else {
			File existing = null;
			// uses pattern to find case sensitive name matches
			Pattern namePattern = Pattern.compile("^" + Pattern.quote(name) + "(\\.[0-9]+)?" + Pattern.quote(ext) + "$");
			for (File file : files) {
				if (namePattern.matcher(file.getName()).matches()) {
					existing = file;
					break;
				}
			}
			if (existing != null) {
				return existing;
			} else {
				int i=0;
				while (true) {
					// Tries "Doc.txt", then "Doc.1.txt", "Doc.2.txt" and so on; it ends because
					// the matched file list is finite.
					String progr = i>0?"." + i:""; 
					final String newFileName = name + progr + ext;
					// case insensitive comparison with the existing files
					Predicate<File> p = new Predicate<File>() {
						public boolean apply(File f) {return newFileName.equalsIgnoreCase(f.getName());}};
					Iterable<File> it = Iterables.filter(files, p);
					if (Iterables.isEmpty(it)) {
						return new File(parent, newFileName);
					}
					i++;
				}	
			}
		}
	}

	public static OutputStream createOutputStream(File file, boolean compress) throws IOException {
		OutputStream os = new FileOutputStream(file);
		if (compress) {
			os = new GZIPOutputStream(os);
		}
		return os;
	}
	
	public static InputStream createInputStream(File file, boolean compress) throws IOException {
		InputStream is = new FileInputStream(file);
		if (compress) {
			try {
				is = new GZIPInputStream(is);
			} catch (IOException e) {
				is.close();
				throw e;
			}
		}
		return is;
	}

	/**
	 * Copy a file
	 * @param input file name of input file
	 * @param destination file name of destination file
	 * @return outStream destination file
	 */
	public static File copyFile(File input, String destination) throws IOException {
		return copyFile(input, new File(destination));
	}
	
	/**
	 * Copy a file
	 * @param input input file
	 * @param output output file
	 * @throws IOException
	 * @return outStream destination file
	 */
	public static File copyFile(File input, File output) throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(input);
			outStream = new FileOutputStream(output);
			byte[] buffer = new byte[1024];
			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		} finally {
			// The input is closed first; if that close throws, the output stream is left open.
			if (inStream != null) {
				inStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
		return output;
	}
	
	/**
	 * Get bytes occupied by a collection of files or directories
	 * 
	 * @param files the files or directories
	 * @return the total size in bytes
	 */
	public static long getSize(Iterable<File> files) {
		long size = 0;
		for (File file : files) {
			size += getSize(file);
		}
		return size;
	}
	
	/**
	 * Get bytes occupied by a specific file or directory
	 * 
	 * @param file the file or directory
	 * @return the size in bytes
	 */
	public static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		} else if (file.isDirectory()) {
			// listFiles returns null on an unreadable directory, whose content then counts as empty.
			return getSize(Arrays.asList(Objects.firstNonNull(file.listFiles(), new File[0])));
		}
		return 0;
	}	
	
	/**
	 * Filter to list only directories
	 */
	public static final FileFilter DIRECTORIES = new FileFilter() {
		public boolean accept(File f) {
			return f.isDirectory();
		}
	};
	/**
	 * Filter to list only readable files
	 */
	public static final FileFilter FILES = new FileFilter() {
		public boolean accept(File f) {
			if (f.isFile() && f.canRead()) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Filter to list only directories and readable files
	 */
	public static final FileFilter ALL = new FileFilter() {
		public boolean accept(File f) {
			if (f.isDirectory() || (f.isFile() && f.canRead())) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * create a file filter filtering file by extension (f.e. ".txt", ".text" etc.)
	 * @param extension extension used by the FileFilter, should start with the '.'
	 * @return file filter for the given extension
	 */
	public static FileFilter createFileFilterForExtension(final String extension) {
		return new FileFilter() {
			public boolean accept(File file) {
				if (FILES.accept(file) && file.getName().endsWith(extension)) {
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * recursively list all of the files and directories in a specified directory.
	 * @param dir directory to recursively read
	 * @return the list of readable files
	 */
	public static Iterable<File> listFilesAndDirsRecursive(File dir) {
		return listFilesRecursive(dir, ALL);
	}

	/**
	 * recursively list all of the files in a specified directory.
	 * @param dir directory to recursively read
	 * @return the list of readable files
	 */
	public static Iterable<File> listFilesRecursive(File dir) {
		return listFilesRecursive(dir, FILES);
	}
	/**
	 * recursively list all of the files with a specified extension in a specified directory.
	 * @param dir directory to recursively read
	 * @param extension extension to filter files
	 * @return the list of readable files
	 */
	public static Iterable<File> listFilesRecursive(File dir, String extension) {
		return listFilesRecursive(dir, createFileFilterForExtension(extension));
	}
	
	/**
	 * recursively list all of the files in a specified directory.
	 * @param dir directory to recursively read
	 * @param filter file filter to select files
	 * @return the list of readable files
	 */
	public static Iterable<File> listFilesRecursive(File dir, FileFilter filter) {
		// Only directories that pass filter are returned themselves, but all subdirectories are
		// searched regardless of the filter. Recursion follows directory links, and a null listing
		// from an unreadable directory counts as empty.
		Iterable<File> files = Arrays.asList(Objects.firstNonNull(dir.listFiles(filter), new File[0]));
		File[] dirs = Objects.firstNonNull(dir.listFiles(DIRECTORIES), new File[0]);
		if (dirs.length == 0) {
			return files;
		} else {
			List<Iterable<File>> allFiles = Lists.newLinkedList();
			allFiles.add(files);
			for (File d : dirs) {
				allFiles.add(listFilesRecursive(d, filter));
			}
			return Iterables.concat(allFiles);
		}
	}
	
	/**
	 * Delete a directory recursively
	 * @param dir the directory (or file) to delete
	 * @return true if everything has been deleted, false otherwise
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			// Stops at the first child that cannot be deleted, leaving the rest in place. An
			// unreadable directory lists no children, so only its own delete below decides.
			for (File element : Objects.firstNonNull(dir.listFiles(), new File[0])) {
				boolean success = deleteDirectory(element);
				if (!success) {
					return false;
				}
			}
		}
		// Plain files, and directories emptied above, are deleted here.
		return dir.delete();
	}
	
	private final static String FILE_POSTFIX_AUTOSAVE = "~";
	private final static String FILE_POSTFIX_BACKUP = ".bak";
	
	/**
	 * Check if a file has a suffix
	 * @param fileName the name of a file
	 * @param suffix the suffix to check
	 * @return true is the file has the suffix (plus backup or autosave), false otherwise
	 */
	public static boolean hasSuffix(String fileName, String suffix) {
		// For suffix ".x" this accepts "f.x", "f.x.bak" and "f.x~".
		if (fileName.endsWith(suffix)) {
			return true;
		}
		if (fileName.endsWith(suffix + FILE_POSTFIX_BACKUP)) {
			return true;
		}
		if (fileName.endsWith(suffix + FILE_POSTFIX_AUTOSAVE)) {
			return true;
		}
		return false;
	}
	/**
	 * Check if a file has a suffix
	 * @param file the file 
	 * @param suffix the suffix to check
	 * @return true is the file has the suffix (plus backup or autosave), false otherwise
	 */
	public static boolean hasSuffix(File file, String suffix) {
		return hasSuffix(file.getName(), suffix);
	}
	
	/**
	 * Delete a file entirely (including .bak and ~ versions)
	 * @param file the file to delete
	 */
	public static void deleteFile(File file) {		
		// Deletion results are ignored; the backup and autosave copies are removed even if the
		// main file stays.
		if (file.exists()) {
			file.delete();
		}
		
		File bak = getBackupFile(file);
		if (bak.exists()) {
			bak.delete();
		}
		File auto = getAutosaveFile(file);
		if (auto.exists()) {
			auto.delete();
		}
		File autoBak = getAutosaveBackupFile(file);
		if (autoBak.exists()) {
			autoBak.delete();
		}		
	}	
	
	/**
	 * Rename a file, this operation moves the file and its backup version (with extension .bak)
	 * and its autosave version (with extension ~)
	 * @param sourceFile the source file
	 * @param destFile the destination file
	 * @return true if the file has been moved, false otherwise
	 */
	public static boolean renameFile(File sourceFile, File destFile) {
		if (sourceFile.exists()) {
			// A failed rename of a companion file returns false with the earlier files already
			// moved; nothing is undone.
			if (!sourceFile.renameTo(destFile)) {
				return false;
			}
		} else {
			return false;
		}

		File sourceBak = getBackupFile(sourceFile);
		File destBack = getBackupFile(destFile);
		if (sourceBak.exists()) {
			if (!sourceBak.renameTo(destBack)) {
				return false;
			}
		}

		File sourceAuto = getAutosaveFile(sourceFile);
		File destAuto = getAutosaveFile(destFile);
		if (sourceAuto.exists()) {
			if (!sourceAuto.renameTo(destAuto)) {
				return false;
			}
		}

		File sourceAutoBak = getAutosaveBackupFile(sourceFile);
		File destAutoBak = getAutosaveBackupFile(destFile);
		if (sourceAutoBak.exists()) {
			if (!sourceAutoBak.renameTo(destAutoBak)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Save a file and minimize the data loss in case the save goes wrong.
	 * The save will take three steps:
	 * <ol>
	 * 	<li> Save in an autosave file </li>
	 * 	<li> If it is the case, move the actual file to a backup file </li>
	 *  <li> If it is the case move the autosave file to the actual file </li>
	 * </ol>
	 * @param file the file to save
	 * @param realSave true if the autosave file should be copied to the actual file
	 * @param saveFunction the save procedure
	 * @return true if the save goes correctly, false otherwise
	 */
	public static boolean safeSave(File file, boolean realSave, Function<File, Boolean> saveFunction) {
		// Companion files: "name~" for autosave, "name~.bak" for its backup, "name.bak" for the
		// backup of the real file.
		File autoFile = getAutosaveFile(file);
		File autoFileBackup = getAutosaveBackupFile(file);
		
		// backup first autosave file
		if (autoFile.exists()) {
			if (autoFileBackup.exists()) {
				autoFileBackup.delete();
			}
			// The previous autosave is kept as "~.bak" so it can be restored if saveFunction
			// fails.
			autoFile.renameTo(autoFileBackup);
		}
		
		// saveFunction writes into the autosave file, never into the real file.
		boolean ok = saveFunction.apply(autoFile);

		if (!ok) {
			// save failed, restores previous autosave file
			if (autoFile.exists()) {
				autoFile.delete();
			}
			// Restores the previous autosave; if none existed the rename fails and no autosave
			// remains.
			autoFileBackup.renameTo(autoFile);
			return false;
		}
		
		// delete backup of autosave file
		if (autoFileBackup.exists()) {
			autoFileBackup.delete();
		}

		// move autosave file to real file
		if (realSave) {
			File fileBackup = getBackupFile(file);
			if (file.exists()) {
				if (fileBackup.exists()) {
					fileBackup.delete();
				}
				// Replacing the real file leaves its previous content as "name.bak".
				file.renameTo(fileBackup);
			}
			autoFile.renameTo(file);
		}
		
		return true;
	}

	/**
	 * Load a file using a specific loading function.
	 * In case this fails it tries to load the backup file or autosave file.
	 * @param file file to load
	 * @param onlyUserSaved if true it skips loading autosave files
	 * @return object loaded
	 */
	public static <T> T safeLoad(File file, boolean onlyUserSaved, Function<File, T> loadFunction) throws IOException {
		T res;
		// Lookup order is autosave, autosave backup, real file, then real backup; a null result
		// from loadFunction means try the next one.
		if (!onlyUserSaved) {
			// check autosaved files first
			File autoFile = getAutosaveFile(file);
			if (autoFile.exists()) {
				res = loadFunction.apply(autoFile);
				if (res!=null) {
					return res;
				}
			}
			File autoFileBackup = getAutosaveBackupFile(file);
			if (autoFileBackup.exists()) {
				res = loadFunction.apply(autoFileBackup);
				if (res!=null) {
					return res;
				}
			}
		}
		// check real file
		if (file.exists()) {
			res = loadFunction.apply(file);
			if (res!=null) {
				return res;
			}
		}
		// check backup file
		File fileBackup = getBackupFile(file);
		if (fileBackup.exists()) {
			res = loadFunction.apply(fileBackup);
			if (res!=null) {
				return res;
			}
		}			
		// Reached when no candidate exists or every loadFunction call returned null.
		throw new IOException("Cannot load " + file.getAbsolutePath());
	}
	
	/**
	 * Copy the autosave file to the real file, creating a backup of the real file if it already exists 
	 * @param file the real file to be saved starting from autosave file
	 * @return if actually the copy has been done, false is returned if there is no autosave file and real file is kept unchanged
	 */
	public static boolean copyAutoSave(File file) {
		File autoFile = getAutosaveFile(file);
		File fileBackup = getBackupFile(file);
		if (autoFile.exists()) {
			if (file.exists()) {
				if (fileBackup.exists()) {
					fileBackup.delete();
				}
				file.renameTo(fileBackup);
			}
			autoFile.renameTo(file);
			return true;
		}
		return false;
	}
	
	// computes the backup file of a real file
	private static File getBackupFile(File file) {
		return new File(file.getParentFile(), file.getName() + FILE_POSTFIX_BACKUP);
	}
	// computes the autosave file of a real file
	private static File getAutosaveFile(File file) {
		return new File(file.getParentFile(), file.getName() + FILE_POSTFIX_AUTOSAVE);
	}
	// computes the autosave backup file of a real file		
	private static File getAutosaveBackupFile(File file) {
		return new File(file.getParentFile(), file.getName() + FILE_POSTFIX_AUTOSAVE + FILE_POSTFIX_BACKUP);
	}
	
	
	/**
	 * Check if file is logically empty, that is there are no lines with at
	 * least a character.
	 * Used to check if an empty file has been created.
	 * 
	 * @param destination
	 *            File to test
	 * @return True if file is empty
	 * @throws IOException
	 */
	public static boolean isFileEmpty(File destination) throws IOException {
		// Reads the whole file as UTF-8; a line of only spaces counts as content.
		List<String> destinationLines = Files.readLines(destination, Charsets.UTF_8);
		if (destinationLines.isEmpty()) {
			return true;
		}
		for (String line : destinationLines) {
			if (!Strings.isNullOrEmpty(line)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Calculate the md5 checksum of a file
	 * @param file the file
	 * @return the hexadecimal md5 checksum
	 * @throws IOException if there is error reading the file
	 */
	public static String calculateChecksum(File file) throws IOException 	{
	    try {
	        MessageDigest digest;
	        digest = MessageDigest.getInstance("MD5");
	        
	    	FileInputStream fis = new FileInputStream(file);
	    	try {
	            byte[] byteArray = new byte[1024];
	            int bytesCount = 0;
	             
	            while ((bytesCount = fis.read(byteArray)) != -1) {
	                digest.update(byteArray, 0, bytesCount);
	            };
	    	} finally {
	            fis.close();
	    	}
	         
	        byte[] hash = digest.digest();
	        StringBuilder sb = new StringBuilder();
	        for (byte b : hash) {
	            // Adding 0x100 gives three hex digits; dropping the first keeps a leading zero, so
	            // byte 0x0a gives "0a".
	            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
	        }

	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	    	ErrorReport.report(e);
	    }
	    // Returned only when MD5 is unavailable.
	    return null;
	}
}
