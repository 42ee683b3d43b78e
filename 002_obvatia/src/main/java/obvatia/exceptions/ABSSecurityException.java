/*
 * Checked server exception with no message: both its message and its original message stay null.
 */
package obvatia.exceptions;

public class ABSSecurityException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ABSSecurityException() {
		super();
	}
}
