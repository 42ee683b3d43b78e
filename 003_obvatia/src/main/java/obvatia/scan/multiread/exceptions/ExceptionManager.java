/*
 * Implementations receive each scanning error with a message that may be null.
 */
package obvatia.scan.multiread.exceptions;

/** Where the scanning code reports what went wrong. */
public interface ExceptionManager {
	void handle(Throwable exc, String message);
}
