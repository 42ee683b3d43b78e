/*
 * Signals, with a message only, that a price list code has changed.
 */
package obvatia.bl.customer;

import obvatia.exceptions.ServerArchipelException;

public class PriceListCodeChangedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public PriceListCodeChangedException(String message) {
		super(message);
	}

}
