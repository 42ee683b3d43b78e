package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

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
}
