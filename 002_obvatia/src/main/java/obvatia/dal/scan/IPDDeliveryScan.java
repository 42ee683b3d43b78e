/*
 * Declares delivery scan persistence: cleaning up old scans, counting delivered quantities and
 * updating scans when a stop is cancelled or moved. It also records and removes packing note
 * out-scans and lists the scans to invoice per wearer.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;

public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {

	/**
	 * Returns a bare Object; what it holds is not fixed by this declaration.
	 */
	Object cleanUpDeliveryScans(PlantProcess plantProcess, int daysToKeep) throws ServerArchipelException;

	int getRealDeliveredQty(long wearerEmploymentID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean freeOfCharge, ArrayList deliveryNotes) throws ServerArchipelException;

	/**
	 * This overload and the next differ only in an int stopNumber versus a long routeControlID. An
	 * int argument picks this one and a long argument the next, so the argument's type decides
	 * which runs.
	 */
	void updateDeliveryScansForCancelOrMoveStop(long stopID, int stopNumber) throws ServerArchipelException;

	void updateDeliveryScansForCancelOrMoveStop(long stopID, long routeControlID) throws ServerArchipelException;

	boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String idCode) throws ServerArchipelException;

	/** Whether the unique item with the ID code was scanned out onto a packing note and not scanned since (it is shipped). */
	boolean isShipped(String idCode) throws ServerArchipelException;

	/** Records the out-scan of the unique item on the packing note and its line. */
	void createDeliveryScan(long packingNoteID, long packingNoteLineID, long uniqueItemID) throws ServerArchipelException;

	/** Removes the out-scan of the unique item on the packing note. */
	void removeDeliveryScan(long packingNoteID, long uniqueItemID) throws ServerArchipelException;

	/** The delivery scans ({@link DeliveryScan}) of the delivery notes to invoice per wearer for wash, with their descriptions in the language. */
	ArrayList getDeliveryScansPerWearerToInvoice(ArrayList deliveryNotes, long languageID, Customer customer) throws ServerArchipelException;
}
