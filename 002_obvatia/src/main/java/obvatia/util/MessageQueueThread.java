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

	private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private final Writer out;

	public MessageQueueThread(String path, String logFileName) throws ServerArchipelException {
		super("MessageQueueThread");
		try {
			File folder = new File(path);
			folder.mkdirs();
			out = new OutputStreamWriter(new FileOutputStream(new File(folder, logFileName), true), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot open the log file " + logFileName + " in " + path, e.toString());
		}
		setDaemon(true);
		start();
	}

	/** Queues the message, with the time, for the log file. */
	public void add(String message) {
		queue.add(new Timestamp(System.currentTimeMillis()) + " " + message);
	}

	/** Queues an error for the log file: user, message, details and the stack trace. */
	public void add(String userName, String message, String details, Throwable thr) {
		queue.add(formatException(false, false, true, userName, message, details, thr));
	}

	@Override
	public void run() {
		try {
			while (true) {
				String line = queue.take();
				out.write(line);
				out.write(System.lineSeparator());
				if (queue.isEmpty()) {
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
		if (userName != null && !userName.trim().isEmpty()) {
			sb.append(userName.trim()).append(": ");
		}
		sb.append(message);
		if (!messageOnly && details != null && !details.trim().isEmpty()) {
			sb.append(newLine).append(details);
		}
		if (withStackTrace && thr != null) {
			StringWriter trace = new StringWriter();
			thr.printStackTrace(new PrintWriter(trace));
			sb.append(newLine).append(trace);
		}
		return sb.toString();
	}
}
