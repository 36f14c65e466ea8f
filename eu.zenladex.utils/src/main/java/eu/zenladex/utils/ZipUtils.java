package eu.zenladex.utils;

import com.google.common.base.Function;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	/**
	 * Zips a list of files
	 * 
	 * @param filesAndFolders files/folders to zip, folders are zipped recursively
	 * 
	 * @param zipFile zip file where all the files will be zipped
	 * 
	 * @param fileNameFnc function that returns the name of the entry in the zip
	 * file.
	 * 
	 * @throws IOException
	 */
	public static void zip(Iterable<File> filesAndFolders, File zipFile, Function<File, String> fileNameFnc) throws IOException {
		
		// The file is created or truncated before any entry is written. The finally block closes
		// it even when a file fails partway.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File dir : filesAndFolders) {
				innerZip(dir, out, fileNameFnc);
			}
		} finally {
			out.close();
		}
	}
	
	
	private static void innerZip(File f, ZipOutputStream out, Function<File, String> fileNameFnc) throws IOException {
		if (f == null)
			return;
		
		// listFiles returns null when a directory cannot be read, and the loop then throws a
		// NullPointerException.
		if (f.isDirectory()) 
			for (File entry : f.listFiles())
				innerZip(entry, out, fileNameFnc);
		else {
			// Entry names come only from fileNameFnc, so two files mapped to the same name make
			// putNextEntry throw.
			out.putNextEntry(new ZipEntry(fileNameFnc.apply(f)));
			FileInputStream in = new FileInputStream(f);
			try {
		        ByteStreams.copy(in, out);
		    } finally {
		        // The input is closed first, so a failing closeEntry cannot leave it open; the entry
		        // is closed even after a failed copy so the stream stays usable for the close in zip.
		        in.close();
		        out.closeEntry();
		    }

		}
	}
}
