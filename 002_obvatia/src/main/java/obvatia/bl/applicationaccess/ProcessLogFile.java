/*
 * A File subclass that carries the lines of a log file through Java serialization. On
 * deserialization, readResolve writes those lines into a fresh temporary file and returns that
 * plain File in its place.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.nio.file.Files;
import java.util.List;

/**
 * The log file of a process log job that the server writes into its log folder and hands to the client: it carries
 * its lines, and where it is read in on the other side of the link, they are written into a file of that side's
 * temp folder, which stands in its place there.
 */
class ProcessLogFile extends File {

	private static final long serialVersionUID = 1L;

	private final List<String> lines;

	ProcessLogFile(File file, List<String> lines) {
		super(file.getPath());
		this.lines = lines;
	}

	private Object readResolve() throws ObjectStreamException {
		try {
			// ".txt" in the name becomes "_", so job7.txt gives a temp name of job7_ plus random
			// digits and .txt; the file is removed when that JVM exits.
			File file = File.createTempFile(getName().replace(".txt", "_"), ".txt");
			file.deleteOnExit();
			Files.write(file.toPath(), lines);
			return file;
		} catch (IOException e) {
			throw new InvalidObjectException("Cannot write the log file " + getName() + ": " + e);
		}
	}
}
