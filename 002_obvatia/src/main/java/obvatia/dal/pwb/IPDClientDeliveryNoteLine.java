package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNoteLine}.
 */
public interface IPDClientDeliveryNoteLine extends IPersistenceDelegate<ClientDeliveryNoteLine> {

	/**
	 * The lines of the customer's (or one client's, clientID not -1) client delivery notes from the start date to the
	 * end date that no invoice holds yet, in the invoice business unit (any when -1); clientInvoicedBasedOn 1 by
	 * delivery date, otherwise by note date.
	 */
	ArrayList getNotInvoicedLines(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen,
			int clientInvoicedBasedOn) throws ServerArchipelException;

	/** The lines of the given client delivery notes that no invoice holds yet. */
	ArrayList getNotInvoicedLinesDirect(ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException;

	/** As getNotInvoicedLines, for a capped-client customer. */
	ArrayList getNotInvoicedLinesForCappedClient(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate,
			boolean tgForecastGen, int clientInvoicedBasedOn) throws ServerArchipelException;

	/** Stores the invoice line that now holds each of the lines. */
	void setLinesToInvoiced(ArrayList clientDeliveryNoteLines) throws ServerArchipelException;
}
