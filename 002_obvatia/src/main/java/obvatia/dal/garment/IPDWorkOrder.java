/*
 * Declares the persistence contract for WorkOrder objects by extending IPersistenceDelegate bound
 * to WorkOrder and adding queries, status changes, date and amount lookups, and stock, route and
 * pick-list updates. Most operations identify their target by a long identifier, while a few take
 * a WorkOrder, a SelectionCriteria, a caller-supplied JDBC PreparedStatement or Connection, or a
 * list of orders. Many results come back as raw ArrayList, so the element type is fixed only by
 * the implementing class, and callers must cast what they read. Nearly every method declares
 * ServerArchipelException, and a few also declare SQLException or plain Exception, which callers
 * must handle as well.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.ra.WearerDTO;
import obvatia.dto.ra.WorkOrderDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The type argument makes every member inherited from IPersistenceDelegate work on WorkOrder; by
 * Java rules each method declared here is public and abstract whether or not the modifier is
 * written, so an implementing class must make each one public.
 */
public interface IPDWorkOrder extends IPersistenceDelegate<WorkOrder> {

	/**
	 * The caller prepares the statement and passes it in, and the boolean chooses between the
	 * create and store paths; the object parameter is the general PersistentObject rather than
	 * WorkOrder, and the throws clause is plain Exception, so callers must catch any checked
	 * exception, not only ServerArchipelException.
	 */
	public long createOrStore(PreparedStatement ps, PersistentObject obj, long nwCustomerNumber, boolean store) throws Exception;

	/**
	 * The raw ArrayList return fixes no element type; code reading the result casts each element
	 * to whatever the implementation put there.
	 */
	public ArrayList getCollection(SelectionCriteria sc, Language lng) throws ServerArchipelException;

	/**
	 * Differs from the two-argument overload only by the executed flag; how the shorter form sets
	 * that flag is left to the implementing class.
	 */
	public ArrayList getCollection(SelectionCriteria sc, Language lng, boolean executed) throws ServerArchipelException;

	/**
	 * The names and values arrive as two separate raw lists, so an implementation can only pair
	 * them by position, which means the caller must keep both lists the same length and in
	 * matching order.
	 */
	public ArrayList getCollectionForSearchField(CallbackObject co, SelectionCriteria sc, ArrayList arAttrNames, ArrayList arAttrValues, int iSortField) throws ServerArchipelException;

	public long updateWorkOrderStatus(long workOrderNumber) throws ServerArchipelException;

	/**
	 * Returns nothing, so whatever it loads can reach the caller only through the WorkOrder
	 * argument or through state outside this call; the overloads below add a stockroom id or
	 * further inventory arguments.
	 */
	public void loadDetailsForIssue(WorkOrder workOrder) throws ServerArchipelException;
	
	public void loadDetailsForIssue(WorkOrder workOrder, long stockroomID) throws ServerArchipelException;

	public ArrayList getMountingOrdersForStatusControl(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCollectionForStatusControl(SelectionCriteria sc, boolean added) throws ServerArchipelException;

	public ArrayList getLinesBeforeCancelWorkOrder(String mountOrderNumber) throws ServerArchipelException;

	/**
	 * Takes the old and the new status id as two positional longs; swapping them still compiles,
	 * so callers must pass the previous status first.
	 */
	public boolean shouldResetExportedFlagOnChangeOfStatus(long statusIdOlld, long statusIdNew) throws ServerArchipelException;

	/**
	 * This is the shortest of three overloads; the longer ones add a business flag and then a user
	 * id, and the values the shorter forms stand for are chosen by the implementing class.
	 */
	public void updateWorkOrderStatusToCancel(long workOrderId) throws ServerArchipelException;

	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business) throws ServerArchipelException;

	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business, long userID) throws ServerArchipelException;

	/**
	 * Dates in this interface are java.sql.Date, not java.util.Date, so a java.util.Date must
	 * first be converted, for example with new java.sql.Date(d.getTime()).
	 */
	public void changeMountingOrderStatusToCompleted(long mountOrderNumber, Date issueDate, boolean isIssued) throws ServerArchipelException;

	public void changeMountingOrderStatusToNotApproved(long mountOrderNumber, Date modifyDate) throws ServerArchipelException;

	public WorkOrder loadInfoForConfirmMountingOrder(long workOrderId, boolean netIguris) throws ServerArchipelException;

	public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderId) throws ServerArchipelException;

	public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderId) throws ServerArchipelException;

	public ArrayList getAmountsCollection(long workOrderId) throws ServerArchipelException;

	public long countWorkOrdersOnWearer(long wearerId) throws ServerArchipelException;

	public void updateWorkOrderStatusToCompleted(long workOrderId) throws ServerArchipelException;

	public Status getWorkOrderStatus(long workOrderId) throws ServerArchipelException;

	/**
	 * Item, size and color are passed as four positional longs in the order wearer, item, size,
	 * color; the same order recurs in several methods below, and mixing it up still compiles.
	 */
	public boolean existsOutstandingWorkOrders(long wearerId, long itemId, long sizeId, long colorId)  throws ServerArchipelException;

	public void updateForPurchaseOrderApproval(long purchaseOrderId) throws ServerArchipelException;

	public void updateStockReservationsPerGradeForCancel(long workOrderId) throws ServerArchipelException;

	/**
	 * Overloaded with a daylight-saving flag below; this form passes no flag, so which setting it
	 * stands for is left to the implementing class.
	 */
	public Date getFirstNeededDate(long workOrderCode) throws ServerArchipelException;

	public Date getFirstNeededDate(long workOrderCode, boolean isDayLightSavingsApplied) throws ServerArchipelException;

	public ArrayList getCancelAmounts(long workOrderId) throws ServerArchipelException;

	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Shares its name with a four-argument overload further down whose last parameter is int
	 * rather than long, so a call with four long arguments does not resolve to that overload.
	 */
	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId) throws ServerArchipelException;

	public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentId) throws ServerArchipelException;

	public void updateAvailability() throws ServerArchipelException;

	public boolean hasSubstitutes(long employeeId) throws ServerArchipelException;

	/**
	 * Fourteen positional parameters with several longs in a row, so arguments in the wrong order
	 * compile without error; note that the last parameter is int while the first table id is long.
	 */
	public WorkOrder getWorkOrderForReplacement(long substituteTableId, boolean isSubstituteWearer, boolean isGarments, int qty, long employmentId, long wearerId, long itemId, 
			long sizeId, long colorId, boolean replaceByReMount, boolean setReplacementNotes, long replWOId, long empID, int wHSubstTableID) throws ServerArchipelException;

	public boolean hasQtyFilled(long workOrderId) throws ServerArchipelException;

	public boolean hasQtyReturned(long workOrderId) throws ServerArchipelException;

	/**
	 * The work orders come in a raw list together with the invoice header they are booked against;
	 * the list's element type is not checked by the compiler.
	 */
	public void setLinesToInvoiced(ArrayList workOrders, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void disconnectCancelReplacementWorkOrder(long replacementWOId, long replaceWOId, int missReasonID) throws ServerArchipelException;

	public ArrayList existsNotCompletedWorkOrders(long wearerEmploymentId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

	public long getStatusID(long processId) throws ServerArchipelException;

	public long findWOByNumberForAxapta(long plantId, String number) throws ServerArchipelException;

	public long findWOByNumberAndBusinessUnit(long number, long managedResourceTableId) throws ServerArchipelException;

	public ArrayList getWorkOrderInfoToExportToAxapta(long workOrderId) throws ServerArchipelException;

	public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException;

	public int updateWorkOrderFromAxapta(long workOrderId, String number, Date modifyDate, Date exportDate) throws ServerArchipelException;

	public ArrayList getOutstandingWO(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException;

	public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long businessUnitID, long workstationID) throws ServerArchipelException;

	public WorkOrder getMinimumInfoForReplacement(long workOrderId) throws ServerArchipelException;

	public boolean existsOpenWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException;

	public ArrayList getAllWorkOrdersForMoveUniqueItems(long wearerId, long employmentId, long itemId, long colorId) throws ServerArchipelException;

	public void updateRouteForMovedRouteStop(long stockroomId, long routeStopId, long processId, Date modifyDate) throws ServerArchipelException;

	/**
	 * Takes the stockroom ids as a primitive long array and, unlike most methods here, declares no
	 * throws clause, so an implementation can only let unchecked exceptions escape from it.
	 */
	public ArrayList getCollectionForLeanliftExport(long[] garmentStockroom);

	public boolean existsInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException;

	public ArrayList getInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException;

	public ArrayList getNewWorkOrdersForWearer(long wearerId) throws ServerArchipelException;

	public ArrayList getWorkOrdersForLindstromPoC(long plantId, long wearerIdentifier) throws ServerArchipelException;

	/**
	 * Three overloads exist: this one, one that adds a receive-quantity flag, and one keyed by a
	 * process id instead of a WorkOrder; each takes the daylight-saving flag last.
	 */
	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean isDayLightSavings) throws ServerArchipelException;

	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean receiveQty, boolean isDayLightSavings) throws ServerArchipelException;

	public int confirmWorkOrderForPickListLine(long workOrderId, int qty) throws ServerArchipelException;

	public boolean isWorkOrderOnPicklist(long workOrderId) throws ServerArchipelException;
	
	public boolean isStockroomRegisterPickingFlag(long stockroomId, String functionId) throws ServerArchipelException;
	
	public void checkMountOrderAvailability(PlantProcess pProcess) throws ServerArchipelException;

	public void unlinkCancelledWOFromStop(long workOrderNumber) throws ServerArchipelException;

	public void updateMountingOrderStatus(long workOrderNo, long status) throws ServerArchipelException;

	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long statusId) throws ServerArchipelException;

	public ArrayList getAllOrdersToPrintForRouteStatusControls(ArrayList orders, int iPrintFlag) throws ServerArchipelException;

	public ArrayList getAllOrdersToLinkToRouteStatusControl(long routeId, long stopId, long wearerId, Date dDate) throws ServerArchipelException;

	public ArrayList getCollectionFromVCreatePickListRscWoas(long stockroomID) throws ServerArchipelException;

	public ArrayList getCollectionFromVCreatePickListRscWops(long stockroomID) throws ServerArchipelException;

	public int updateWorkOrderForTruckLoadList(ArrayList orders) throws ServerArchipelException;

	/**
	 * Like the export collection method above, it declares no checked exception, so a failure
	 * inside an implementation can reach the caller only as an unchecked exception.
	 */
	public boolean hasTruckLoadForRoute(long routeId);

	public boolean hasLocationsForCreatingPickList(long stockroomID) throws ServerArchipelException;

	public WorkOrder getWorkOrderForApparelCenter(WorkOrder workOrder, int mode) throws ServerArchipelException;

	public int getQtyFirstServed(long WearerId, long WearerEmploymentId, long PlantId, Date FirstEventDate, long ItemId, long SizeId, long ColorId) throws ServerArchipelException;

	public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException;
	
	public boolean updateWOExpectedCompleteDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException;
	
	public boolean updateWOInternalShippingDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException;
	
	public ArrayList updateMountingAndSalesOrdersToMove(long routeControlId, long stopId, RouteControl originalRouteControl, long originalStopId) throws ServerArchipelException;
	
	/**
	 * Overloaded on a single stop id and on a raw list of work order ids; Java picks the overload
	 * from the static argument type, so a long goes to this form and any ArrayList goes to the
	 * other.
	 */
	public void updateWorkOrdersForCancelStop(long stopId) throws ServerArchipelException;
	
	public void updateWorkOrdersForCancelStop(ArrayList workOrderIDList) throws ServerArchipelException;
	
	public void updateWorkOrdersForMoveStop(long stopId, long originalStopId, RouteControl routeControl, int stopNumber, long routeStopId) throws ServerArchipelException ;

	public boolean isSalesNoteFromTruckLoad(long workOrderId) throws ServerArchipelException;
	
	public void updateWorkOrderPrinted(WorkOrder workOrder) throws ServerArchipelException;

	/**
	 * The stockroom ids are passed as boxed Long values in a typed list, and the result is typed
	 * as PickList, unlike the raw lists returned elsewhere.
	 */
	public ArrayList<PickList> getPickListsForWorkOrder(long workOrderId, ArrayList<Long> processingStockroomIds) throws ServerArchipelException;
	
	public ArrayList getWorkOrdersFromVCreatePickListRscWops(long stockroomID, int mode) throws ServerArchipelException;
	
	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopId)throws ServerArchipelException;
	
	/**
	 * The color id here is int while the other outstanding-order lookups take a long color id, so
	 * callers holding a long must narrow it explicitly to reach this overload.
	 */
	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId,long sizeId, int colorId)throws ServerArchipelException;
	
	public void updateRouteStopForMovedRouteStop(long routeStopId) throws ServerArchipelException;
	
	public void updateWorkOrderForStopNumber(long routeStopId, int newStopNumber) throws ServerArchipelException;
	
	public boolean isWorkOrderOnPicklistForOrigin(long workOrderId, int origin) throws ServerArchipelException;

	public boolean isWorkOrderPrinted(long workOrderId) throws ServerArchipelException;

	/**
	 * The second overload adds a surrogate flag; this shorter form leaves that choice to the
	 * implementing class.
	 */
	public boolean existsWorkOrderLine(WearerInventory wearerInventory) throws ServerArchipelException;

	public boolean existsWorkOrderLine(WearerInventory wearerInventory, boolean surrogate) throws ServerArchipelException;

	public boolean existsOpenWorkOrdersForEmployment(long employmentId) throws ServerArchipelException;

	public ArrayList<WorkOrder> getGarmentOrdersForWEB(long wearerId, long plantId, boolean enabledForCheckin) throws ServerArchipelException;
	
	public long getProcessingStockroom(long workOrderId) throws ServerArchipelException;

	public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long employmentID) throws ServerArchipelException;
	
	public WorkOrder splitWorkOrder(WorkOrder oldWorkOrder, String mountOrderNumber, Date modifyDate) throws ServerArchipelException;
	
	public void updateReplacementWOLs(long workOrderId) throws ServerArchipelException;
		
	public ArrayList getInfoAboutReplacementWO(long newWOId) throws ServerArchipelException;
	
	/**
	 * Combines a reservation flag, a raw list of pick lines, a current date and a daylight-saving
	 * flag to produce an int quantity; the caller supplies the date instead of the method reading
	 * a clock itself.
	 */
	public int getQtyTotalReservedOthers(long workOrderId, boolean okToReserve, ArrayList pickLines, Date currentDate, boolean isDayLightSavings) throws ServerArchipelException;
	
	public void updateWorkOrderAvailability(WorkOrder workOrder) throws ServerArchipelException;

	public ArrayList getCollectionForWeb(SelectionCriteria sc, Language lng, boolean corrected) throws ServerArchipelException;
	
	public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException;
	
	public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment newEmployment) throws ServerArchipelException;
	
	public ArrayList getWorkOrdersForSRG(long stockroomID) throws ServerArchipelException;
	
	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean isWorkstationApp, boolean checkInZone, int maxResults) throws ServerArchipelException;
	
	public ArrayList getPickedLocationsForWorkOrder(long workOrderId, int origin) throws ServerArchipelException;
	
	public boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException;
	
	/**
	 * Takes a java.sql.Timestamp rather than a java.sql.Date, so the value passed in keeps the
	 * time of day down to fractions of a second.
	 */
	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantID, Timestamp modifyDate) throws ServerArchipelException;

	public WorkOrder getWorkOrderForPushOrder(long workOrderNo)  throws ServerArchipelException;
	
	public long getCustomerNumberForWO(long internalOrderNo)  throws ServerArchipelException;

	public boolean pickListCreatedForWorkOrder(long workOrderId) throws ServerArchipelException;

	public void loadDetailsForSales(WorkOrder workOrder) throws ServerArchipelException;

	public boolean isWOBillToCustomerRelated(long wearerId) throws ServerArchipelException;
	
	public void updateWorkOrderTransportCostAndWeight(long workOrderId, double transportCost, double weight) throws ServerArchipelException;

	public void loadWorkOrderMinimalInfo(WorkOrder workOrder) throws ServerArchipelException;
	
	public void updateWorkOrdersPickingPool(SelectionCriteria sc, int mode) throws ServerArchipelException;
	
	/**
	 * The types argument is int and subtypes is long, while the reservation variant below replaces
	 * the employment id with a resource id and the subtypes value with a report id.
	 */
	public long getOrderedQty(long wearerId, long plantId, long emplId, int types, long subtypes) throws ServerArchipelException;

	public long getOrderedQtyByReservation(long wearerId, long plantId, long resourceId, int types,long reservationPerGradeRptId) throws ServerArchipelException;
	
	public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long piaTransportBatch, ProcessSaperionPDFArchiving pPDFArchiving) throws ServerArchipelException;
	
	public void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException;
	
	public void updateWorkOrderForAC(ArrayList workOrders) throws ServerArchipelException;

	public void upadateOpportunity(ArrayList workOrders, String opportunity) throws ServerArchipelException;
	
	public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException;

	public Date getFirstNeededDateForSlowMovers(long workOrderId) throws ServerArchipelException;
	
	public boolean isWorkOrderCompletelyPicked(long workOrderId) throws ServerArchipelException;
	
	public boolean canPartiallyPickWO(VCreatePickList rWoasVCPL) throws ServerArchipelException;
	
	public void updateWOPicked(long woId) throws ServerArchipelException;
	
	public int getStockMoveItemsIntoTransit(long workOrderId) throws ServerArchipelException;
	
	public WorkOrder getWOForShipmentList(long packnoteId, long stockroomId, long wearerIdentifier) throws ServerArchipelException;
	
	public void updateWorkOrderExecutedBy(long woId) throws ServerArchipelException; 

	public long getQuantityFilledForWO(ArrayList selectedManagedResources) throws ServerArchipelException;
	
	public boolean checkPurchaseOrderForCancel(ArrayList selectedManagedResources) throws ServerArchipelException;
	
	/**
	 * Both overloads return a DTOWorkOrderDelivery; the first is keyed by business unit and
	 * stockroom, the second by employment, pick department, a flag and a company id.
	 */
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long businessUnitId, long stockroomId, long wearerId, long itemId, long sizeId) throws ServerArchipelException;

	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long wearerId, long employmentId, long pickDepartmentId, long itemId, long sizeId, boolean isMCE, long companyId) throws ServerArchipelException;
	
	public void updateApprovedByCustomer(ArrayList selectedManagedResources, long updated) throws ServerArchipelException;
	
	/**
	 * The widest loadDetailsForIssue overload; it adds a shelf-stock flag, an inventory stockroom
	 * id, a wearer id and an int record id to the basic form.
	 */
	public void loadDetailsForIssue(WorkOrder savingWO, boolean forceShelfStock, long inventoryStockroomID, long wearerId, int inventoryRecordId) throws ServerArchipelException;
	
	public void updateWorkOrderRemark(long workOrderNo, String remark) throws ServerArchipelException;
	
	public WorkOrder getMinimumInfoForAvailability(long workOrderId) throws ServerArchipelException;
	
	public void updateWorkOrderInvoiceBusinessUnit(long workOrderId, long invoiceBusinessUnitId) throws ServerArchipelException;
	
	/**
	 * This group of sales-order amount methods also declares SQLException, so callers must handle
	 * both exception types; the gross, net and VAT totals further on also take a country id.
	 */
	public double getSalesOrderLinesTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException;
	
	public double getSalesOrderLinesEmblemTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException;
	
	public double getSalesOrderTotalVAT(long workOrderID, long countryID) throws ServerArchipelException, SQLException;
	
	public double getSalesOrderTotalNetAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException;
	
	public double getSalesOrderTotalGrossAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException;
	
	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException;
	
	public double getSalesOrderTransportCosts(long workOrderID, long workOrderDeliveryTermId) throws ServerArchipelException;
	
	/**
	 * Takes a weight as double and a java.sql.Date, so the unit price can depend on both the
	 * weight and the day that are passed in.
	 */
	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double weight, Date date) throws ServerArchipelException;
	
	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException;
	
	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException;
	
	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException;
	
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long lineID) throws ServerArchipelException;

	public WorkOrder checkPushOrder(long oldWorkOrderId)throws ServerArchipelException;
	
	public WorkOrder getReplenishmentWorkOrderNew(long orderingStockroomID, long targetStockroomID, boolean forceShelfStock) throws ServerArchipelException;
	
	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long purchaseOrderLineID) throws ServerArchipelException;
	
	public ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException;
	
	public void updateIssueAtWorkstation(long processId, boolean isDayLightSavings) throws ServerArchipelException;
	
	public WorkOrder createWOReplenishment(WorkOrder workOrder) throws ServerArchipelException;
	
	/**
	 * Runs against a Connection the caller supplies and owns, and also declares SQLException; the
	 * modify date, ids, the ipmo string, the line number, expected date, tolerance and purchase
	 * order ids all come in as positional arguments.
	 */
	public WorkOrder createWOForInternalPO(Connection con, Date modifyDate, long employeeId, long employeeTmpId, long wearerEmploymentId, long itemId, long sizeId, long colorId, String ipmo, int line, Date expectedDate, long sourceStockroomId, int tolerance, long purchaseOrderId, long purchaseOrderLineItemId) throws ServerArchipelException, SQLException;
	
	public void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long processId, int expectedWorkOrderUpdateTolerance) throws ServerArchipelException;
	
	 /**
	  * Returns a typed List of WorkOrder; the int argument gives the default number of gather days
	  * passed to the lookup.
	  */
	 public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long customerId, int gatherDaysDefault) throws ServerArchipelException;
	 
	 public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long customerId, int defaultGatherDaysForExtendedService) throws ServerArchipelException;
	 
	public Plant getPlantForWOProcessingStockroom(long workOrderID)  throws ServerArchipelException;
	
	public void updateExpectedDate(long workOrderId, Date expectedDate) throws ServerArchipelException;
	
	/**
	 * Takes a WearerDTO and an int type and returns typed WorkOrderDTO objects rather than raw
	 * lists.
	 */
	public List<WorkOrderDTO> getAllWorkOrdersAndWOLinesForRA(WearerDTO wearerDTO, int type) throws ServerArchipelException;
	
	public WorkOrder getWorkOrderByNumber(long externalOrderNumber) throws ServerArchipelException;
	
	public boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException;
	
	public WorkOrder getWorkOrderForShippingStockroomWS(long workOrderID) throws ServerArchipelException;
	
	public WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderID) throws ServerArchipelException;
	
	public WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderID) throws ServerArchipelException;
	
	public void updateWorkOrderStatusToApproved(long workOrderId) throws ServerArchipelException;

	public Address getDeliveryAddressFormWorkOrder(WorkOrder workOrder) throws ServerArchipelException;

	public boolean hasEmblemTemplate(WorkOrder workOrder) throws ServerArchipelException;
	
	public WorkOrder getWOInfoForPOExportPOS(long workOrderID)throws ServerArchipelException;

	/** Fails with a RecordChangedException when the stored work order changed since it was read (its timestamp). */
	void checkTimestamp(WorkOrder workOrder) throws ServerArchipelException;
}
