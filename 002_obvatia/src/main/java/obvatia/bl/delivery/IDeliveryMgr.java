package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.callback.CallbackObject;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client asks of the delivery manager (through the remote bridge).
 */
public interface IDeliveryMgr {

	int canDeleteRouteStop(long iD, long id1, long id2) throws ServerArchipelException;

	void cancelPackingNotes(Object value, ArrayList<DTOPackingNote> pns, boolean flag, String text) throws ServerArchipelException;

	void deleteRouteStop(long id) throws ServerArchipelException;

	boolean existsActiveSDLForDepartmentDistributionPoint(int value, long id) throws ServerArchipelException;

	boolean existsBulkPackingNotes(long customerId, long plantId) throws ServerArchipelException;

	ArrayList geAllDeliverySchemesPerStop(long iD, boolean flag, boolean flag2) throws ServerArchipelException;

	List<PackingNote> generateDeliveryNoteForCleanroomBatch(CallbackObject callbackObject, boolean iD, int value) throws ServerArchipelException;

	long genericCreate(PersistentObject po) throws ServerArchipelException;

	void genericDelete(long iD, Class c) throws ServerArchipelException;

	void genericStore(PersistentObject po) throws ServerArchipelException;

	ArrayList<String> getAllContainerTypes() throws ServerArchipelException;

	PersistentObject getContainer(String primaryID) throws ServerArchipelException;

	ArrayList getDeliverySchemesForExchangeCartDay(long dayID, long customerID) throws ServerArchipelException;

	ArrayList getDeliverySchemesThroughPLPDP(long customerId, long plantId, long departmentId, long processingBUId) throws ServerArchipelException;

	PersistentObject getNextNoteNumber(long annoFisc, long TipoDoc) throws ServerArchipelException;

	PersistentObject getPNWithCacheAndRemovePrevPNFromCache(long iD, long id1, boolean flag, boolean flag3) throws ServerArchipelException;

	PackingNote getPackingNote(long iD, boolean flag, boolean flag2, boolean flag3) throws ServerArchipelException;

	RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean flag) throws ServerArchipelException;

	RouteStop getRouteStopForReturnRoute(String routeStop) throws ServerArchipelException;

	ArrayList getStopNumberAndRouteForDelDateCustDelPoint(long id, long customerID, long deliveryPointID) throws ServerArchipelException;

	void storeAllPackingNoteLines(List<PackingNoteLine> packingNoteLines) throws ServerArchipelException;

	Workstation updateInProcessAtWorkstation(long pkPackingNote, long pkWorkstation, boolean setOutOfProgress) throws ServerArchipelException;

	void undoOutscan(String packingNoteLine, long uniqueItemID, long packingNoteID, boolean customerPackingNoteOrigin) throws ServerArchipelException;
}
