/*
 * Unchecked exception, outside the ServerArchipelException tree, raised without a message.
 */
package obvatia.exceptions;

public class InvalidWebServiceWorkstationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidWebServiceWorkstationException() {
		super();
	}
}
