package org.jaltanor.java;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * File helpers.
 */
public class FileUtils {

	private FileUtils() {}

	/**
	 * Deletes a file, or a folder with everything in it.
	 * 
	 * @return true if everything was deleted.
	 * @throws FileNotFoundException if f does not exist.
	 */
	public static boolean deleteRecursive(File f) throws FileNotFoundException {
		if (!f.exists())
			throw new FileNotFoundException(f.getAbsolutePath());
		return deleteRecursiveNE(f);
	}

	/**
	 * As {@link #deleteRecursive(File)}, but a missing file gives false instead of an exception.
	 */
	public static boolean deleteRecursiveNE(File f) {
		boolean deleted = true;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleted &= deleteRecursiveNE(c);
		return f.delete() && deleted;
	}
}
