/*
 * A checked exception that carries only its message text, with no cause.
 */
package obvatia.comm;

public class ComPortNotFoundException extends Exception {
	public ComPortNotFoundException(String message) {
		super(message);
	}
}
