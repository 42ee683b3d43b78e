/*
 * Forwards every scanning error and its message unchanged to the shared ExceptionHandler.handle.
 */
package obvatia.scan.multiread.exceptions;

import obvatia.util.ExceptionHandler;

/** Reports scanning errors the client's way: logged and shown to the operator. */
public class ClientExceptionManager implements ExceptionManager {
	public void handle(Throwable exc, String message) {
		ExceptionHandler.handle(exc, message);
	}
}
