/*
 * Log messages come in three forms: a text, a text with a throwable, or a throwable alone. close
 * releases whatever the logger writes to.
 */
package obvatia.comm;

import java.io.Closeable;
import java.io.IOException;

/** Where TCPSorTexx logs its talk with the rack. */
public interface ITCPSorTexxLogger extends Closeable {
	void log(String message);

	void log(String message, Throwable thr);

	void log(Throwable thr);

	void close() throws IOException;
}
