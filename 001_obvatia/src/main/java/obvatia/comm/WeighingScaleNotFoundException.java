/*
 * A checked exception that carries only the message it was given.
 */
package obvatia.comm;

public class WeighingScaleNotFoundException extends Exception {
	public WeighingScaleNotFoundException(String message) {
		super(message);
	}
}
