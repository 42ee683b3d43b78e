package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNote}.
 */
public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote> {

	/** The client delivery notes of the batches ({@link obvatia.bl.pwb.Batch}) in the business unit that no invoice holds yet. */
	ArrayList getClientDelNotesForDirectInvoice(long invoiceBUID, ArrayList batches) throws ServerArchipelException;

	/**
	 * The customer's (or one client's, clientID not -1) client delivery notes from the start date to the end date that
	 * no invoice holds yet, in the invoice business unit (any when -1); invoiceLevel 1 only the notes invoiced to the
	 * client, 0 only those invoiced to the customer, -1 both.
	 */
	ArrayList getNotInvoicedClientDelNotes(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, int invoiceLevel,
			boolean tgForecastGen) throws ServerArchipelException;

	/**
	 * As above; forLabels takes the notes whose printed labels are not invoiced yet (whether the note is or not), and
	 * clientInvoicedBasedOn 1 reads the notes by delivery date, otherwise by note date.
	 */
	ArrayList getNotInvoicedClientDelNotes(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, int invoiceLevel,
			boolean tgForecastGen, boolean forLabels, int clientInvoicedBasedOn) throws ServerArchipelException;

	/** The given client delivery notes ({@link ClientDeliveryNote}) that no invoice holds yet, loaded. */
	ArrayList getNotInvoicedClientDelNotesDirect(ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException;

	/** The client delivery notes of a capped-client customer (or one client) from the start date to the end date not invoiced yet. */
	ArrayList getNotInvoicedClientDelNotesForCappedClient(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate,
			boolean tgForecastGen, boolean forLabels) throws ServerArchipelException;

	/** Stores the invoice that now holds each of the client delivery notes. */
	void setNotesToInvoiced(ArrayList clientDeliveryNotes) throws ServerArchipelException;

	/** Takes the client delivery notes of the cancelled stop off it. */
	void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException;

	/** Moves the client delivery notes of the stop to the original stop (its route control, stop number and driving date). */
	void updateClientDeliveryNotesForMoveStop(long stopID, long originalStopID, RouteControl routeControl, int stopNumber, Date drivingDate)
			throws ServerArchipelException;
}
