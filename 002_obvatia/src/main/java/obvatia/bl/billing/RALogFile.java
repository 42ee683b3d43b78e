/*
 * Appends lines with a timestamp and a priority to one file through a PrintWriter; every write
 * flushes at once, and all methods synchronize on the instance, so threads can share one log.
 */
package obvatia.bl.billing;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * The log of one route-assistant import or export run: each line is written with its time and
 * priority (1 information, 2 detail or warning, 3 error) to the file given.
 */
public class RALogFile {

	/**
	 * SimpleDateFormat keeps state between calls; it is only used inside the synchronized write.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private PrintWriter out;

	public RALogFile(String fileName) throws IOException {
		// Opened in append mode, so a log with an existing name continues that file.
		out = new PrintWriter(new FileWriter(fileName, true));
	}

	public synchronized void write(String msg) {
		write(msg, 1);
	}

	public synchronized void write(String msg, int priority) {
		// After close, writes are dropped without an error.
		if (out != null) {
			out.println(sdf.format(new java.util.Date()) + " " + priority + " " + msg);
			out.flush();
		}
	}

	public synchronized void close() {
		if (out != null) {
			out.close();
			out = null;
		}
	}
}
