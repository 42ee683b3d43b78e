/*
 * A ServerArchipelException for scan errors, built with or without a message, so handlers of
 * ServerArchipelException catch it too.
 */
package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

public class ScanException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ScanException() {
		super();
	}

	public ScanException(String message) {
		super(message);
	}
}
