/* STAND-IN: javax.comm (see CommPortIdentifier). */
package javax.comm;

public class PortInUseException extends Exception {
	/**
	 * Here this holds the message; javax.comm puts the owning application's name in it.
	 */
	public String currentOwner;

	public PortInUseException(String message) {
		super(message);
		currentOwner = message;
	}
}
