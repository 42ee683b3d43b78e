/*
 * An IOException with only a message; TCPUDoorPort turns its socket failures into one.
 */
package obvatia.comm;

import java.io.IOException;

/** The network talk with a reader failed. */
public class ABSSocketException extends IOException {
	public ABSSocketException(String message) {
		super(message);
	}
}
