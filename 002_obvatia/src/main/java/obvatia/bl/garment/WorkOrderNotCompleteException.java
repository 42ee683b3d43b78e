/*
 * Exception type for a work order that is not complete; it adds no state to
 * ServerArchipelException.
 */
package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

public class WorkOrderNotCompleteException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public WorkOrderNotCompleteException() {
		super();
	}

	public WorkOrderNotCompleteException(String message) {
		super(message);
	}
}
