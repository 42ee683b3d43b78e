/*
 * Declares the delivery operations the client can call on the server: route stops, packing notes
 * and their lines, delivery schemes, containers, generic create, store, delete and get-all, and
 * the processing of inventory counts and web orders. Every method may throw
 * ServerArchipelException. Several lookups return a raw ArrayList, so callers must cast its
 * elements themselves.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrder;
import obvatia.callback.CallbackObject;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client asks of the delivery manager (through the remote bridge).
 */
public interface IDeliveryMgr {

	/**
	 * Returns an int rather than a boolean, so the answer can be more than yes or no.
	 */
	int canDeleteRouteStop(long customerID, long deliverySchemePerStopID, long dayID) throws ServerArchipelException;

	void cancelPackingNotes(Object callback, ArrayList<DTOPackingNote> packingNotes, boolean clearQuantities, String caller) throws ServerArchipelException;

	void deleteRouteStop(long id) throws ServerArchipelException;

	boolean existsActiveSDLForDepartmentDistributionPoint(int sequenceNumber, long distributionPointID) throws ServerArchipelException;

	boolean existsBulkPackingNotes(long customerId, long departmentId) throws ServerArchipelException;

	ArrayList geAllDeliverySchemesPerStop(long customerID, boolean fromCustomerScreen, boolean onlyActive) throws ServerArchipelException;

	List<PackingNote> generateDeliveryNoteForCleanroomBatch(CallbackObject callbackObject, long cleanroomBatchID, int batchNumber) throws ServerArchipelException;

	/**
	 * Takes any PersistentObject and returns the new record's ID as a long.
	 */
	long genericCreate(PersistentObject po) throws ServerArchipelException;

	/**
	 * The Class argument picks the kind of record that the ID is deleted from.
	 */
	void genericDelete(long id, Class c) throws ServerArchipelException;

	void genericStore(PersistentObject po) throws ServerArchipelException;

	ArrayList<String> getAllContainerTypes() throws ServerArchipelException;

	/**
	 * Looks a container up by a String ID and returns it as a plain PersistentObject that the
	 * caller casts.
	 */
	PersistentObject getContainer(String primaryID) throws ServerArchipelException;

	ArrayList getDeliverySchemesForExchangeCartDay(long dayID, long customerID) throws ServerArchipelException;

	ArrayList getDeliverySchemesThroughPLPDP(long customerId, long plantId, long departmentId, long processingBUId) throws ServerArchipelException;

	/**
	 * The parameters annoFisc and TipoDoc are both longs; the result is a PersistentObject, not a
	 * bare number.
	 */
	PersistentObject getNextNoteNumber(long annoFisc, long TipoDoc) throws ServerArchipelException;

	/**
	 * The two IDs let one call fetch a packing note and drop another one from the cache together.
	 */
	PersistentObject getPNWithCacheAndRemovePrevPNFromCache(long packingNoteID, long previousPackingNoteID, boolean withLines, boolean forUpdate) throws ServerArchipelException;

	PackingNote getPackingNote(long packingNoteID, boolean withLines, boolean forUpdate, boolean withDetails) throws ServerArchipelException;

	RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean includeInactive) throws ServerArchipelException;

	RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException;

	/**
	 * The delivery date is passed as a long.
	 */
	ArrayList getStopNumberAndRouteForDelDateCustDelPoint(long deliveryDate, long customerID, long deliveryPointID) throws ServerArchipelException;

	/** Processes the customer's inventory count lines (StockCountingService): the circulating pass (action 2), the real-inventory pass (action 3). */
	void processCustomerInventoryCountTrans(CallbackObject pl, long customerId, ArrayList lines, boolean isAction2, boolean isAction3, ReasonCode circRC,
			ReasonCode realRC, String reference, String dialogCode, LALogFile logFile) throws ServerArchipelException;

	/** Turns the web user's orders for the customer into delivery variations (StockCountingService). */
	void processWebOrders(long customerID, long webUserID, ArrayList<WebOrder> ordersToProcess) throws ServerArchipelException;

	void storeAllPackingNoteLines(List<PackingNoteLine> list) throws ServerArchipelException;

	/** Stores the adjusted lines, then the packing note (as the client processed it). */
	void storeAllPackingNoteLinesAndProcessPackingNote(PackingNote packingNote, List<PackingNoteLine> lines) throws ServerArchipelException;

	/**
	 * markInProcess chooses whether the packing note is marked as in process at the workstation or
	 * not; the workstation is returned.
	 */
	Workstation updateInProcessAtWorkstation(long pkPackingNote, long pkWorkstation, boolean markInProcess) throws ServerArchipelException;

	/**
	 * The packing note line is passed as a String, beside the unique item and packing note IDs.
	 */
	void undoOutscan(String packingNoteLine, long uniqueItemID, long packingNoteID, boolean customerPackingNoteOrigin) throws ServerArchipelException;

	/**
	 * Takes the target route number, stop number and move date (as a long) and returns a long.
	 */
	long moveRouteStop(long routeStopID, int routeNumber, int stopNumber, long moveDate) throws ServerArchipelException;

	/**
	 * SelectionCriteria narrows the records of the given Class.
	 */
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	ArrayList<TransportArticle> getAllTransportArticles() throws ServerArchipelException;

	boolean packingNoteHasDeliverableLine(long packingNoteID) throws ServerArchipelException;

	/**
	 * The variations list is raw, so its elements are not type-checked.
	 */
	void addToDeliveryNote(PackingNote packingNote, ArrayList deliveryVariations) throws ServerArchipelException;
}
