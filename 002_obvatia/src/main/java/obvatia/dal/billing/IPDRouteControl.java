/*
 * Declares the data-access contract for route controls by extending IPersistenceDelegate typed to
 * RouteControl. It adds lookups by route id and date, by route and route-control number strings,
 * by business unit and by SelectionCriteria. It also adds status and flag updates keyed by a route
 * control id or by lists of ids. Several lookups return the base PersistentObject or a raw
 * ArrayList, so callers cast the results. Every method declares ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.scan.CGPSortBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDRouteControl
    extends IPersistenceDelegate<RouteControl> {
/**
 * Both arguments are long ids: the route control first, then the business unit.
 */
public boolean canInvoiceForBU(long routeControlID, long businessUnitId)throws ServerArchipelException;
/**
 * All three overloads return the base PersistentObject, so callers cast to RouteControl. Unlike
 * getRCForOptimizingStatus, which takes the same pair and returns RouteControl directly.
 */
public PersistentObject getRouteControlForRouteAndDate(long routeId, Date routeDate)throws ServerArchipelException;
public PersistentObject getRouteControlForRouteAndDate(long routeId, Date routeDate, boolean fraudulentControl)throws ServerArchipelException;
/**
 * The two booleans are positional. showInfo comes before loadingDock, and a call with them swapped
 * still compiles.
 */
public PersistentObject getRouteControlForRouteAndDate(long routeId,Date routeDate,boolean showInfo, boolean loadingDock)throws ServerArchipelException;
public void lockRouteControl(long routeControlId)throws ServerArchipelException;
/**
 * The result is a boolean, but the commitNotes and deletePending flags are also passed in. Callers
 * should set them deliberately, not as defaults.
 */
public boolean hasRouteControlPackingNotes(long routeId,long routeControlId,boolean commitNotes,boolean deletePending)throws ServerArchipelException;
public ArrayList getCollectionForDriverDeparture(long businessUnitId,boolean isCntUsage)throws ServerArchipelException;
public void updateRouteControlAfterCancelInvoice(long routeControlId)throws ServerArchipelException;
public void updateStatusOfRouteControlAfterProcessingNote(PackingNote pn)throws ServerArchipelException;
/**
 * This overload updates by route control id and packing status. The overload taking a RouteControl instead
 * returns a packing status object.
 */
public void updateRouteControlPackingStatus(long routeControlID,int packingStatus)throws ServerArchipelException;
/**
 * Route, route control and customer are three adjacent long ids that must be passed in this order.
 */
public ArrayList getOutstandingRecords(long routeId,long routeControlID,long customerId)throws ServerArchipelException;
public ArrayList getOutstandingNotInvoicedRecords(long businessUnitId,long collectionId)throws ServerArchipelException;
public ArrayList getAvailableRouteControl(SelectionCriteria selectionCriteria)throws ServerArchipelException;
public boolean isRouteControlNotImportedFromPocketPC(long routeControlID)throws ServerArchipelException;
public void updateRouteControlSettlementStatusInProgress(long routeControlId)throws ServerArchipelException;
public ArrayList getRouteControlforPDA(long businessUnitId, long warehouseId)throws ServerArchipelException;
/**
 * This is keyed by business unit rather than a single route control. It takes an int status and
 * two flags.
 */
public void updateMarkTransfer(long businessUnitId, int routeControlStatus, boolean exportCNT, boolean warningFromMSA)throws ServerArchipelException;
public ArrayList getNotCompletePackingRouteControls(long businessUnitId)throws ServerArchipelException;
public RouteControl getRCForOptimizingStatus(long routeId,Date routeDate)throws ServerArchipelException;
public void updateExportDate(long businessUnitId)throws ServerArchipelException;
/**
 * The route and route-control numbers are Strings here. The warehouse overload narrows the same
 * lookup by a long warehouse id.
 */
public RouteControl getRouteControlforPDA(String routeNumber, String routeControlNumber)throws ServerArchipelException;
public RouteControl getRouteControlforPDA(String routeNumber, String routeControlNumber, long routeWarehouseId)throws ServerArchipelException;
/**
 * The route ids go in a raw ArrayList, so their element type is not checked at compile time.
 */
public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeIds)throws ServerArchipelException;
public void updateRouteControlSortingStatus(ArrayList routeControlIds, int sortingStatusId)throws ServerArchipelException;
public RouteControl getRouteForMoveInvoice(long routeId,Date date,long businessUnitId)throws ServerArchipelException;
/**
 * The route number is a long here, while the PDA lookups above take it as a String.
 */
public long getBusinessUnitIDForRouteControl(long routeNr,long DAROPTConstants,Date routeDate)throws ServerArchipelException;
public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria selectionCriteria)throws ServerArchipelException;
/**
 * Here routeId is the second argument and businessUnitId the third. In the five-argument overload
 * the second long is customerID and the route id comes third.
 */
public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long routeId, long businessUnitId)throws ServerArchipelException;	
public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeControlId, Date stockroomDate)throws ServerArchipelException;
/**
 * Three of the int arguments are adjacent: the language ref id, the number of weeks and the
 * current week. They must follow this order.
 */
public ArrayList getCollectionPerformance(SelectionCriteria selectionCriteria, String loginId, int profileId, int languageRefId, int numberOfWeeks, int currentWeek)throws ServerArchipelException;
public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlId)throws ServerArchipelException;
public ArrayList getImportedRouteControls(SelectionCriteria selectionCriteria)throws ServerArchipelException;
public RouteControl loadRouteControlMinInfo(long routeControlId)throws ServerArchipelException;
public RouteControl getImportedRouteControlInfo(long routeControlId)throws ServerArchipelException;
public ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria)throws ServerArchipelException;
public RouteControl getRouteControlForOutscanSortBatch(Date outScanDate,long sortBatchId)throws ServerArchipelException;
public double getMileagePrevDay(String code,Date date)throws ServerArchipelException;
public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rc, boolean settleProcess)throws ServerArchipelException;
/**
 * The trailing type is a short, so an int literal variable needs a cast.
 */
public ArrayList getAllRouteControlForPackingAssistant(long routeWarehouseId,long packingTestProfileId,Date checkDay,short type)throws ServerArchipelException;
public Date getLastVisitedOnDate(long customerId)throws ServerArchipelException;
/**
 * This overload adds the customer, assignRoute and isCreditInvoice arguments to the simpler special
 * orders lookup.
 */
public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc,long customerID, long routeID, boolean assignRoute, boolean isCreditInvoice)throws ServerArchipelException;
/**
 * The second overload narrows the same packing-note list to one route control id.
 */
public void updatePackingStatusAfterPNProcessing(ArrayList packingNoteIds)throws ServerArchipelException;
public void updatePackingStatusAfterPNProcessing(ArrayList packingNoteIds, long rcId)throws ServerArchipelException;
public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria selectionCriteria)throws ServerArchipelException;
/**
 * This takes the whole RouteControl, so the status to write is not passed in by the caller.
 */
public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl rc)throws ServerArchipelException;
/**
 * The route range is given by two long route numbers and applies to a single date.
 */
public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteNumber,long toRouteNumber,Date routeControlDate)throws ServerArchipelException;
public void completeRouteForOutscanBulk(long routeControlId)throws ServerArchipelException;
/**
 * The flag decides whether route control status is updated along with the bulk step for the listed
 * routes.
 */
public void updateAllRouteControlsForOutscanBulk(ArrayList routeIds,boolean updateRouteControlStatus)throws ServerArchipelException;
public void updateNotConnectedNotes(long routeControlId)throws ServerArchipelException;
public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId)throws ServerArchipelException;
public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc)throws ServerArchipelException;
public void updateRoutesControlCollectWorkstation(long collectWorkstationId,long cgpRouteCollectionId,ArrayList routeIds)throws ServerArchipelException;
public String getRouteControlCollectWorkstationForPackingScreenSortBox(CGPSortBox sortBox)throws ServerArchipelException;
public boolean isStoreSortBox(CGPSortBox cGPSortBox)throws ServerArchipelException;
public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc)throws ServerArchipelException;
public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc)throws ServerArchipelException;
/**
 * The input is any List of route controls, while the result is an ArrayList of Customer. The
 * second overload adds the onlyForMovedInSGF filter.
 */
public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls)throws ServerArchipelException;
public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls, boolean onlyForMovedInSGF)throws ServerArchipelException;
public void updateRouteControlWorkstationLock(long mobileLaneId, boolean locked)throws ServerArchipelException;
public void assignManualInvoicesToRouteControl(RouteControl rcOld,RouteStop rs)throws ServerArchipelException;
/**
 * This update is keyed by the old Pocket PC id String, not by a route control id.
 */
public void updateRouteControlPocketPcStatus(String oldPocketPCId, int routeControlPocketPcStatusId)throws ServerArchipelException;
/**
 * This sets an int usage status, while the next method sets a boolean flag on the same route
 * control id.
 */
public void updateRouteControlEmailCNTUsageRpt(long routeControlId, int cntUsageStatusId)throws ServerArchipelException;
public void updateEmailCNTUsageRpt(long routeControlId,boolean EmailCNTUsageRpt)throws ServerArchipelException;
public boolean calculateDnNotLinked(ArrayList<RouteControl> selectedRouteControls)throws ServerArchipelException;
public void updatePackingStatusAfterPNReduce(ArrayList packingNoteIds)throws ServerArchipelException;
public boolean existsPickUpContainersForThisDateAndCustomer(Date pickupcontainerdate, long customerId)throws ServerArchipelException;
public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl rc)throws ServerArchipelException;
/**
 * The customer range is given by two long customer numbers, with a chain and a master account id,
 * and applies to one date.
 */
public ArrayList<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID, Date routeControlDate)throws ServerArchipelException;
public int getRouteControlExportedToPDAStatus(long routeControlId)throws ServerArchipelException;
public Date getRouteControlDateFromMovedStop(long routeStopId)throws ServerArchipelException;
/** The first column of the first row that the query gives; null when it gives none. */
public Object selectOneColumnGeneric(String sql) throws ServerArchipelException;

	/** The routes that have route controls, by number: each its id with its number and description. */
	ArrayList<DTOCode> getRoutesWithRouteControls() throws ServerArchipelException;

	/** The ids of the route controls of a subcontractor plant driven before the date and not yet settled (status 3). */
	ArrayList<Long> getRouteControlsToSettleForSubcontractor(long plantID, Date date) throws ServerArchipelException;
}
