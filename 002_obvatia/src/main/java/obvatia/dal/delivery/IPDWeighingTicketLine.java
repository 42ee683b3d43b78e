package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link WeighingTicketLine}: the weighed
 * containers of a weighing ticket.
 */
public interface IPDWeighingTicketLine extends IPersistenceDelegate<WeighingTicketLine> {

	/**
	 * The lines of the customer's soil (or clean) weighing tickets in the given status not invoiced yet, weighed up to
	 * the invoice date in the business unit.
	 */
	ArrayList getLinesToInvoice(long customerID, long statusID, boolean soil, long businessUnitID, Date invoiceDate)
			throws ServerArchipelException;
}
