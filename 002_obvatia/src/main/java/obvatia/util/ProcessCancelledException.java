package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown into a running process when its user cancelled it (see ProxyCallbackProgressListener).
 */
public class ProcessCancelledException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException(String message) {
		super(message);
	}
}
