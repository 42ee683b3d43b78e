/* STAND-IN: javax.comm (see CommPortIdentifier). */
package javax.comm;

/**
 * Only the constructor that takes a message is given in this stub, whereas the javax.comm class
 * also has one without arguments.
 */
public class UnsupportedCommOperationException extends Exception {
	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
