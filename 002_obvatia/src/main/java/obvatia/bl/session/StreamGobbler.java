/*
 * Drains one stream line by line on a daemon thread, passing each line to the message queue when
 * one is given and remembering whether any line arrived.
 */
package obvatia.bl.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.MessageQueueThread;

/**
 * Reads an output stream of a script process (sqlplus, osql) to its end in a thread of its own, each line
 * into the server log, so that the process never blocks on a full pipe.
 */
class StreamGobbler extends Thread {

	private final MessageQueueThread log;
	private final InputStream stream;
	private volatile boolean empty = true;

	StreamGobbler(MessageQueueThread log, InputStream stream) {
		this.log = log;
		this.stream = stream;
		// A daemon thread does not keep the JVM alive if the stream never ends.
		setDaemon(true);
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				empty = false;
				if (log != null) {
					log.add(line);
				}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read the output of the script");
		}
	}

	/** Whether the stream gave no line, once it is read to its end. */
	boolean isEmpty() throws InterruptedException {
		// Waits for run to finish, so the answer covers the whole stream. Called before start,
		// join returns at once and the result is true.
		join();
		return empty;
	}
}
