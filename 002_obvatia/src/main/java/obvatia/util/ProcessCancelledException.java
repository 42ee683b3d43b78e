/*
 * An unchecked exception that carries the cancel message. The progress listener throws it when a
 * running process finds out that its user cancelled it.
 */
package obvatia.util;

/**
 * Thrown into a running process when its user cancelled it (see ProxyCallbackProgressListener). Unchecked:
 * callers catch it beside ServerArchipelException, and many progress calls stand outside any try.
 */
public class ProcessCancelledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException(String message) {
		super(message);
	}
}
