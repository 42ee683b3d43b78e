/*
 * A checked exception that carries only its message text, with no cause.
 */
package obvatia.comm;

public class ComPortInUseException extends Exception {
	public ComPortInUseException(String message) {
		super(message);
	}
}
