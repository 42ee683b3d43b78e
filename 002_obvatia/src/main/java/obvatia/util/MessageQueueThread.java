/*
 * Writes a log file through one background thread. Any thread queues text with add, and run takes
 * each item in order and appends it to a UTF-8 writer that the constructor opens. The constructor
 * also starts the thread, so writing begins as soon as the object exists. A flush happens whenever
 * the queue runs empty or an empty-string marker is taken. done queues a sentinel that makes run
 * close the file and return, and then joins the thread. formatException builds the error text,
 * either for the log or with <br> breaks for HTML.
 */
package obvatia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import obvatia.exceptions.ServerArchipelException;

/**
 * The server's log file: messages are queued by any thread and appended to the file by this thread.
 */
public class MessageQueueThread extends Thread {

	/** Queued after the last line by done(). */
	private static final String DONE = new String("DONE");

	private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private final Writer out;
	private final String currentFileName;
	private final boolean addTimestamp;
	/**
	 * Counts add calls, not queued items: an add with flush queues two items but counts one.
	 */
	private int linesAdded;

	public MessageQueueThread(String path, String logFileName) throws ServerArchipelException {
		this(path, logFileName, true, true);
	}

	/**
	 * A log file in the folder; append keeps what the file holds already, addTimestamp puts the time before
	 * each line that add(String) queues.
	 */
	public MessageQueueThread(String path, String logFileName, boolean append, boolean addTimestamp) throws ServerArchipelException {
		super("MessageQueueThread");
		this.addTimestamp = addTimestamp;
		try {
			File folder = new File(path);
			folder.mkdirs();
			File file = new File(folder, logFileName);
			currentFileName = file.getPath();
			out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot open the log file " + logFileName + " in " + path, e.toString());
		}
		// As a daemon this thread does not keep the JVM alive, so lines still queued at exit are
		// written only if done was called first.
		setDaemon(true);
		start();
	}

	/** The path of the log file. */
	public String getCurrentFileName() {
		return currentFileName;
	}

	/** Queues the message (with the time, when this log adds it) for the log file. */
	public int add(String message) {
		return add(addTimestamp ? new Timestamp(System.currentTimeMillis()) + " " + message : message, true, false);
	}

	/** Queues an error for the log file: user, message, details and the stack trace; the lines queued so far. */
	public int add(String userName, String message, String details, Throwable thr) {
		return add(formatException(false, false, true, userName, message, details, thr, addTimestamp), true, false);
	}

	/**
	 * Queues the line as it is; newLine ends it with a line separator, flush writes the file out after it.
	 * Gives the number of lines queued so far.
	 */
	public synchronized int add(String line, boolean newLine, boolean flush) {
		queue.add(newLine ? line + System.lineSeparator() : line);
		if (flush) {
			// The empty string is the flush marker: run writes nothing for it, but flushes because
			// it is empty.
			queue.add("");
		}
		return ++linesAdded;
	}

	/** Writes what is queued, closes the file and ends the thread; waits for it. */
	public void done() {
		queue.add(DONE);
		try {
			// Waits until run has written everything queued before DONE and has closed the file.
			// On interruption the flag is restored and the wait is given up.
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				String line = queue.take();
				// The comparison is by identity against the DONE object, so a logged message whose
				// text is DONE is written as text and does not stop the thread.
				if (line == DONE) {
					out.close();
					return;
				}
				out.write(line);
				// Flushing only when nothing more is waiting turns a burst of lines into a single
				// flush.
				if (queue.isEmpty() || line.isEmpty()) {
					out.flush();
				}
			}
		} catch (InterruptedException | IOException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String formatException(boolean html, boolean messageOnly, boolean withStackTrace, String userName,
			String message, String details, Throwable thr) {
		return formatException(html, messageOnly, withStackTrace, userName, message, details, thr, true);
	}

	/**
	 * One error as text: [time] [user:] message, then (unless messageOnly) its details, then (withStackTrace)
	 * the stack trace of thr; html puts <br> between the parts.
	 */
	public static String formatException(boolean html, boolean messageOnly, boolean withStackTrace, String userName,
			String message, String details, Throwable thr, boolean addTimestamp) {
		String newLine = html ? "<br>" : System.lineSeparator();
		StringBuilder sb = new StringBuilder();
		if (addTimestamp) {
			sb.append(new Timestamp(System.currentTimeMillis())).append(' ');
		}
		// A user name of "  admin " becomes the prefix "admin: "; a null or blank name adds no
		// prefix.
		if (userName != null && !userName.trim().isEmpty()) {
			sb.append(userName.trim()).append(": ");
		}
		sb.append(message);
		if (!messageOnly && details != null && !details.trim().isEmpty()) {
			sb.append(newLine).append(details);
		}
		if (withStackTrace && thr != null) {
			StringWriter trace = new StringWriter();
			// The stack trace keeps its own line separators even in html mode; only the joins
			// between the parts become <br>.
			thr.printStackTrace(new PrintWriter(trace));
			sb.append(newLine).append(trace);
		}
		return sb.toString();
	}
}
