/*
 * Creates a folder path on disk, whether or not it already exists.
 */
package obvatia.util;

import java.io.File;

public class HelperTools {

	/** Creates the folder, with the folders above it, when it does not exist. */
	public static void makeFolder(String folder) {
		new File(folder).mkdirs();
	}

}
