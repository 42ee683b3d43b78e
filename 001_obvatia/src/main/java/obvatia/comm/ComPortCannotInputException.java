/*
 * A checked exception that carries only its message text, with no cause.
 */
package obvatia.comm;

public class ComPortCannotInputException extends Exception {
	public ComPortCannotInputException(String message) {
		super(message);
	}
}
