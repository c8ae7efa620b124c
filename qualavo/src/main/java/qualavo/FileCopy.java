package qualavo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file, or the content of a folder into another folder, and deletes folders.
 */
public class FileCopy {

	public static void copy(String from, String to) throws IOException {
		copy(new File(from), new File(to));
	}

	public static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// Also copies into an existing folder, replacing files of the same name and keeping
			// the others.
			to.mkdirs();
			File[] list = from.listFiles();
			for (int i = 0; i < list.length; i++) {
				copy(list[i], new File(to, list[i].getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void delete(File f) throws IOException {
		// listFiles gives null for a plain file, so a file skips the loop.
		File[] list = f.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				delete(list[i]);
			}
		}
		// Runs after the children are removed, because Files.delete refuses a folder that is not
		// empty.
		Files.delete(f.toPath());
	}
}
