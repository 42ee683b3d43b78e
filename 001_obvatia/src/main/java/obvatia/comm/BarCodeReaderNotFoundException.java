/*
 * A checked exception that carries only its message text, with no cause.
 */
package obvatia.comm;

public class BarCodeReaderNotFoundException extends Exception {
	public BarCodeReaderNotFoundException(String message) {
		super(message);
	}
}
