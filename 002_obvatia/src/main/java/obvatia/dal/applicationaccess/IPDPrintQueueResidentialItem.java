package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PrintQueueResidentialItem}.
 */
public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {

	/**
	 * Loads the stored row of the queued label (printer, layout, item, client, quantity) before it is printed.
	 */
	void loadAdditionalPrintInformation(PrintQueueResidentialItem printQueue) throws ServerArchipelException;

	/**
	 * Sets the client delivery note on the queued labels of the residential item.
	 */
	void updateClientDeliveryNote(long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException;

	/**
	 * The chargeable printed labels of the given client delivery notes ({@link obvatia.bl.pwb.ClientDeliveryNote}) that
	 * no invoice line holds yet, printed in the invoice business unit (any when null), by id; a turnover forecast
	 * reads them the same way.
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException;

	/** Stores the invoice line, price and amount of the given labels ({@link PrintQueueResidentialItem}). */
	void setLinesToInvoiced(ArrayList printQueueResidentialItems) throws ServerArchipelException;
}
