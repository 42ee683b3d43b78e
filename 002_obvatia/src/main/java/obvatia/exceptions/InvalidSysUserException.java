/*
 * ServerArchipelException subtype with one constructor; its message also becomes the original
 * message.
 */
package obvatia.exceptions;

public class InvalidSysUserException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidSysUserException(String message) {
		super(message);
	}
}
