/*
 * ServerArchipelException subtype with one constructor; its message also becomes the original
 * message.
 */
package obvatia.exceptions;

public class OutOfServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public OutOfServiceException(String message) {
		super(message);
	}
}
