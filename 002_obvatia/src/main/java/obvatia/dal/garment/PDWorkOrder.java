package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.ra.WearerDTO;
import obvatia.dto.ra.WorkOrderDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The work orders (WORKORDER, with their status in STATUS): the search of the work order search field; the other
 * operations of the work orders are not written yet and say so.
 */
@Repository
public class PDWorkOrder extends PersistenceDelegate<WorkOrder> implements IPDWorkOrder {

	private static final String SELECT = "select WO.WORKORDER_ID, WO.WORKORDERNUMBER, WO.BUSINESSUNIT_ID, WO.CUSTOMER_ID, WO.STATUS_ID, S.CODE,"
			+ " WO.ORIGIN, WO.ENTRYDATE, WO.REQUESTDATE, WO.NEEDEDDATE, WO.EXPECTEDCOMPLETEDATE, WO.COMPLETIONDATE, WO.SYSTEMUSER_ID, WO.TIMESTAMP,"
			+ " C.CUSTOMERNUMBER, C.NAME from WORKORDER WO left join STATUS S on S.STATUS_ID = WO.STATUS_ID left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_ID";

	@Override
	public long create(PreparedStatement stmt, WorkOrder po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrder.create");
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrder po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrder.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrder po) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrder.loadInfo");
	}

	/** The criteria's properties: the work order's number, business unit, origin, and the code of its status. */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "workOrderNumber":
			return "WO.WORKORDERNUMBER";
		case "businessUnit":
			return "WO.BUSINESSUNIT_ID";
		case "origin":
			return "WO.ORIGIN";
		case "statusCode":
			return "S.CODE";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/** The work orders that match the criteria, by number, each with its customer (number and name), its status (its code) and dates. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList workOrders = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by WO.WORKORDERNUMBER");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrder workOrder = new WorkOrder(rs.getLong(1));
				workOrder.setWorkOrderNumber(rs.getInt(2));
				if (rs.getLong(3) > 0)
					workOrder.setBusinessUnit(new BusinessUnit(rs.getLong(3)));
				if (rs.getLong(4) > 0) {
					Customer customer = new Customer(rs.getLong(4));
					customer.setNumber(rs.getLong(15));
					customer.setName(rs.getString(16));
					workOrder.setCustomer(customer);
				}
				if (rs.getLong(5) > 0) {
					Status status = new Status(rs.getLong(5));
					status.setStatusType("WO");
					status.setCode(rs.getString(6));
					workOrder.setStatus(status);
				}
				workOrder.setOrigin(rs.getInt(7));
				workOrder.setEntryDate(rs.getDate(8));
				workOrder.setRequestDate(rs.getDate(9));
				workOrder.setNeededDate(rs.getDate(10));
				workOrder.setExpectedCompleteDate(rs.getDate(11));
				workOrder.setCompletionDate(rs.getDate(12));
				workOrder.setSystemUserID(rs.getLong(13));
				workOrder.setTimestamp(rs.getTimestamp(14));
				workOrders.add(workOrder);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return workOrders;
	}

	public long createOrStore(PreparedStatement ps, PersistentObject obj, long nwCustomerNumber, boolean store) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrder.createOrStore");
	}

	public ArrayList getCollection(SelectionCriteria sc, Language lng) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollection");
	}

	public ArrayList getCollection(SelectionCriteria sc, Language lng, boolean executed) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollection");
	}

	public ArrayList getCollectionForSearchField(CallbackObject co, SelectionCriteria sc, ArrayList arAttrNames, ArrayList arAttrValues, int iSortField) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionForSearchField");
	}

	public long updateWorkOrderStatus(long workOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatus");
	}

	public void loadDetailsForIssue(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadDetailsForIssue");
	}

	public void loadDetailsForIssue(WorkOrder workOrder, long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadDetailsForIssue");
	}

	public ArrayList getMountingOrdersForStatusControl(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getMountingOrdersForStatusControl");
	}

	public ArrayList getCollectionForStatusControl(SelectionCriteria sc, boolean added) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionForStatusControl");
	}

	public ArrayList getLinesBeforeCancelWorkOrder(String mountOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getLinesBeforeCancelWorkOrder");
	}

	public boolean shouldResetExportedFlagOnChangeOfStatus(long statusIdOlld, long statusIdNew) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.shouldResetExportedFlagOnChangeOfStatus");
	}

	public void updateWorkOrderStatusToCancel(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatusToCancel");
	}

	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatusToCancel");
	}

	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business, long userID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatusToCancel");
	}

	public void changeMountingOrderStatusToCompleted(long mountOrderNumber, Date issueDate, boolean isIssued) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.changeMountingOrderStatusToCompleted");
	}

	public void changeMountingOrderStatusToNotApproved(long mountOrderNumber, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.changeMountingOrderStatusToNotApproved");
	}

	public WorkOrder loadInfoForConfirmMountingOrder(long workOrderId, boolean netIguris) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadInfoForConfirmMountingOrder");
	}

	public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getLinesForSalesNoteConfirmMountingOrder");
	}

	public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getLinesForUpdatingOnSiteInventory");
	}

	public ArrayList getAmountsCollection(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAmountsCollection");
	}

	public long countWorkOrdersOnWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.countWorkOrdersOnWearer");
	}

	public void updateWorkOrderStatusToCompleted(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatusToCompleted");
	}

	public Status getWorkOrderStatus(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderStatus");
	}

	public boolean existsOutstandingWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsOutstandingWorkOrders");
	}

	public void updateForPurchaseOrderApproval(long purchaseOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateForPurchaseOrderApproval");
	}

	public void updateStockReservationsPerGradeForCancel(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateStockReservationsPerGradeForCancel");
	}

	public Date getFirstNeededDate(long workOrderCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getFirstNeededDate");
	}

	public Date getFirstNeededDate(long workOrderCode, boolean isDayLightSavingsApplied) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getFirstNeededDate");
	}

	public ArrayList getCancelAmounts(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCancelAmounts");
	}

	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getInfoCollection");
	}

	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOutstandingWorkOrders");
	}

	public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOutstandingWOPerWearerEmployment");
	}

	public void updateAvailability() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateAvailability");
	}

	public boolean hasSubstitutes(long employeeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasSubstitutes");
	}

	public WorkOrder getWorkOrderForReplacement(long substituteTableId, boolean isSubstituteWearer, boolean isGarments, int qty, long employmentId, long wearerId, long itemId, long sizeId, long colorId, boolean replaceByReMount, boolean setReplacementNotes, long replWOId, long empID, int wHSubstTableID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderForReplacement");
	}

	public boolean hasQtyFilled(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasQtyFilled");
	}

	public boolean hasQtyReturned(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasQtyReturned");
	}

	public void setLinesToInvoiced(ArrayList woLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.setLinesToInvoiced");
	}

	public void disconnectCancelReplacementWorkOrder(long replacementWOId, long replaceWOId, int missReasonID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.disconnectCancelReplacementWorkOrder");
	}

	public ArrayList existsNotCompletedWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsNotCompletedWorkOrders");
	}

	public long getStatusID(long processId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getStatusID");
	}

	public long findWOByNumberForAxapta(long plantId, String number) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.findWOByNumberForAxapta");
	}

	public long findWOByNumberAndBusinessUnit(long number, long managedResourceTableId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.findWOByNumberAndBusinessUnit");
	}

	public ArrayList getWorkOrderInfoToExportToAxapta(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderInfoToExportToAxapta");
	}

	public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderAfterExportToAxapta");
	}

	public int updateWorkOrderFromAxapta(long workOrderId, String number, Date modifyDate, Date exportDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderFromAxapta");
	}

	public ArrayList getOutstandingWO(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOutstandingWO");
	}

	public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long wearerId, long employmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getPlantDepartmentIDForWebWorkOrder");
	}

	public WorkOrder getMinimumInfoForReplacement(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getMinimumInfoForReplacement");
	}

	public boolean existsOpenWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsOpenWorkOrders");
	}

	public ArrayList getAllWorkOrdersForMoveUniqueItems(long wearerId, long employmentId, long itemId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAllWorkOrdersForMoveUniqueItems");
	}

	public void updateRouteForMovedRouteStop(long stockroomId, long routeStopId, long processId, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateRouteForMovedRouteStop");
	}

	public ArrayList getCollectionForLeanliftExport(long[] garmentStockroom) {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionForLeanliftExport");
	}

	public boolean existsInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsInProgressWorkOrdersForWearer");
	}

	public ArrayList getInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getInProgressWorkOrdersForWearer");
	}

	public ArrayList getNewWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getNewWorkOrdersForWearer");
	}

	public ArrayList getWorkOrdersForLindstromPoC(long plantId, long wearerIdentifier) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersForLindstromPoC");
	}

	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateIssueAtWorkstation");
	}

	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean receiveQty, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateIssueAtWorkstation");
	}

	public int confirmWorkOrderForPickListLine(long workOrderId, int qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.confirmWorkOrderForPickListLine");
	}

	public boolean isWorkOrderOnPicklist(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWorkOrderOnPicklist");
	}

	public boolean isStockroomRegisterPickingFlag(long stockroomId, String functionId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isStockroomRegisterPickingFlag");
	}

	public void checkMountOrderAvailability(PlantProcess pProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.checkMountOrderAvailability");
	}

	public void unlinkCancelledWOFromStop(long workOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.unlinkCancelledWOFromStop");
	}

	public void updateMountingOrderStatus(long workOrderNo, long status) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateMountingOrderStatus");
	}

	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long statusId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOStatusPerNoOrigin");
	}

	public ArrayList getAllOrdersToPrintForRouteStatusControls(ArrayList orders, int iPrintFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAllOrdersToPrintForRouteStatusControls");
	}

	public ArrayList getAllOrdersToLinkToRouteStatusControl(long routeId, long stopId, long wearerId, Date dDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAllOrdersToLinkToRouteStatusControl");
	}

	public ArrayList getCollectionFromVCreatePickListRscWoas(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionFromVCreatePickListRscWoas");
	}

	public ArrayList getCollectionFromVCreatePickListRscWops(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionFromVCreatePickListRscWops");
	}

	public int updateWorkOrderForTruckLoadList(ArrayList orders) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderForTruckLoadList");
	}

	public boolean hasTruckLoadForRoute(long routeId) {
		throw new UnsupportedOperationException("PDWorkOrder.hasTruckLoadForRoute");
	}

	public boolean hasLocationsForCreatingPickList(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasLocationsForCreatingPickList");
	}

	public WorkOrder getWorkOrderForApparelCenter(WorkOrder workOrder, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderForApparelCenter");
	}

	public int getQtyFirstServed(long WearerId, long WearerEmploymentId, long PlantId, Date FirstEventDate, long ItemId, long SizeId, long ColorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getQtyFirstServed");
	}

	public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersForAvailability");
	}

	public boolean updateWOExpectedCompleteDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWOExpectedCompleteDate");
	}

	public boolean updateWOInternalShippingDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWOInternalShippingDate");
	}

	public ArrayList updateMountingAndSalesOrdersToMove(long stopId, long employmentId, RouteControl routeControl, long newRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateMountingAndSalesOrdersToMove");
	}

	public void updateWorkOrdersForCancelStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrdersForCancelStop");
	}

	public void updateWorkOrdersForCancelStop(ArrayList workOrderIDList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrdersForCancelStop");
	}

	public void updateWorkOrdersForMoveStop(long stockroomId, long newStopId, RouteControl newRouteControl, int newStopNumber, long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrdersForMoveStop");
	}

	public boolean isSalesNoteFromTruckLoad(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isSalesNoteFromTruckLoad");
	}

	public void updateWorkOrderPrinted(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderPrinted");
	}

	public ArrayList<PickList> getPickListsForWorkOrder(long workOrderId, ArrayList<Long> processingStockroomIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getPickListsForWorkOrder");
	}

	public ArrayList getWorkOrdersFromVCreatePickListRscWops(long stockroomID, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersFromVCreatePickListRscWops");
	}

	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopId)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersAndPackNotesForCancelStop");
	}

	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId,long sizeId, int colorId)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOutstandingWorkOrders");
	}

	public void updateRouteStopForMovedRouteStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateRouteStopForMovedRouteStop");
	}

	public void updateWorkOrderForStopNumber(long routeStopId, int newStopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderForStopNumber");
	}

	public boolean isWorkOrderOnPicklistForOrigin(long workOrderId, int origin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWorkOrderOnPicklistForOrigin");
	}

	public boolean isWorkOrderPrinted(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWorkOrderPrinted");
	}

	public boolean existsWorkOrderLine(WearerInventory wearerInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsWorkOrderLine");
	}

	public boolean existsWorkOrderLine(WearerInventory wearerInventory, boolean surrogate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsWorkOrderLine");
	}

	public boolean existsOpenWorkOrdersForEmployment(long employmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existsOpenWorkOrdersForEmployment");
	}

	public ArrayList<WorkOrder> getGarmentOrdersForWEB(long wearerId, long plantId, boolean enabledForCheckin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getGarmentOrdersForWEB");
	}

	public long getProcessingStockroom(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getProcessingStockroom");
	}

	public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long employmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOSplitPerWorkOrder");
	}

	public WorkOrder splitWorkOrder(WorkOrder oldWorkOrder, String mountOrderNumber, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.splitWorkOrder");
	}

	public void updateReplacementWOLs(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateReplacementWOLs");
	}

	public ArrayList getInfoAboutReplacementWO(long newWOId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getInfoAboutReplacementWO");
	}

	public int getQtyTotalReservedOthers(long workOrderId, boolean okToReserve, ArrayList pickLines, Date currentDate, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getQtyTotalReservedOthers");
	}

	public void updateWorkOrderAvailability(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderAvailability");
	}

	public ArrayList getCollectionForWeb(SelectionCriteria sc, Language lng, boolean corrected) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCollectionForWeb");
	}

	public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.existWorkOrdersAndPackNotesForCancelStop");
	}

	public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment newEmployment) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrdersForMoveWearerEmployment");
	}

	public ArrayList getWorkOrdersForSRG(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersForSRG");
	}

	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean isWorkstationApp, boolean checkInZone, int maxResults) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.dynamicGetCollection");
	}

	public ArrayList getPickedLocationsForWorkOrder(long workOrderId, int origin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getPickedLocationsForWorkOrder");
	}

	public boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasEmblemAttachedAC");
	}

	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantID, Timestamp modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrdersForPrintPickOrdersProcess");
	}

	public WorkOrder getWorkOrderForPushOrder(long workOrderNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderForPushOrder");
	}

	public long getCustomerNumberForWO(long internalOrderNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getCustomerNumberForWO");
	}

	public boolean pickListCreatedForWorkOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.pickListCreatedForWorkOrder");
	}

	public void loadDetailsForSales(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadDetailsForSales");
	}

	public boolean isWOBillToCustomerRelated(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWOBillToCustomerRelated");
	}

	public void updateWorkOrderTransportCostAndWeight(long workOrderId, double transportCost, double weight) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderTransportCostAndWeight");
	}

	public void loadWorkOrderMinimalInfo(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadWorkOrderMinimalInfo");
	}

	public void updateWorkOrdersPickingPool(SelectionCriteria sc, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrdersPickingPool");
	}

	public long getOrderedQty(long wearerId, long plantId, long emplId, int types, long subtypes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOrderedQty");
	}

	public long getOrderedQtyByReservation(long wearerId, long plantId, long resourceId, int types,long reservationPerGradeRptId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getOrderedQtyByReservation");
	}

	public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long piaTransportBatch, ProcessSaperionPDFArchiving pPDFArchiving) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.exportToSaperionPDFArchiving");
	}

	public void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatus");
	}

	public void updateWorkOrderForAC(ArrayList workOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderForAC");
	}

	public void upadateOpportunity(ArrayList workOrders, String opportunity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.upadateOpportunity");
	}

	public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderNeededDate");
	}

	public Date getFirstNeededDateForSlowMovers(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getFirstNeededDateForSlowMovers");
	}

	public boolean isWorkOrderCompletelyPicked(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWorkOrderCompletelyPicked");
	}

	public boolean canPartiallyPickWO(VCreatePickList rWoasVCPL) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.canPartiallyPickWO");
	}

	public void updateWOPicked(long woId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWOPicked");
	}

	public int getStockMoveItemsIntoTransit(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getStockMoveItemsIntoTransit");
	}

	public WorkOrder getWOForShipmentList(long packnoteId, long stockroomId, long wearerIdentifier) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOForShipmentList");
	}

	public void updateWorkOrderExecutedBy(long woId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderExecutedBy");
	}

	public long getQuantityFilledForWO(ArrayList selectedManagedResources) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getQuantityFilledForWO");
	}

	public boolean checkPurchaseOrderForCancel(ArrayList selectedManagedResources) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.checkPurchaseOrderForCancel");
	}

	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long businessUnitId, long stockroomId, long wearerId, long itemId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.calculateDefaultDeliveryDate");
	}

	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long wearerId, long employmentId, long pickDepartmentId, long itemId, long sizeId, boolean isMCE, long companyId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.calculateDefaultDeliveryDate");
	}

	public void updateApprovedByCustomer(ArrayList selectedManagedResources, long updated) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateApprovedByCustomer");
	}

	public void loadDetailsForIssue(WorkOrder savingWO, boolean forceShelfStock, long inventoryStockroomID, long wearerId, int inventoryRecordId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.loadDetailsForIssue");
	}

	public void updateWorkOrderRemark(long workOrderNo, String remark) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderRemark");
	}

	public WorkOrder getMinimumInfoForAvailability(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getMinimumInfoForAvailability");
	}

	public void updateWorkOrderInvoiceBusinessUnit(long workOrderId, long invoiceBusinessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderInvoiceBusinessUnit");
	}

	public double getSalesOrderLinesTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesTotalNetAmount");
	}

	public double getSalesOrderLinesEmblemTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesEmblemTotalNetAmount");
	}

	public double getSalesOrderTotalVAT(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderTotalVAT");
	}

	public double getSalesOrderTotalNetAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderTotalNetAmount");
	}

	public double getSalesOrderTotalGrossAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderTotalGrossAmount");
	}

	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesWeight");
	}

	public double getSalesOrderTransportCosts(long workOrderID, long workOrderDeliveryTermId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderTransportCosts");
	}

	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double weight, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderDeliveryTermUnitPrice");
	}

	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesTotalAmount");
	}

	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesTotalDiscount");
	}

	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesEmblemTotalAmount");
	}

	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long lineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getSalesOrderLinesEmblemTotalDiscount");
	}

	public WorkOrder checkPushOrder(long oldWorkOrderId)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.checkPushOrder");
	}

	public WorkOrder getReplenishmentWorkOrderNew(long orderingStockroomID, long targetStockroomID, boolean forceShelfStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getReplenishmentWorkOrderNew");
	}

	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderLinesForAdvancedPurchasingPO");
	}

	public ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAllWorkordersForMaintainSalesNotes");
	}

	public void updateIssueAtWorkstation(long processId, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateIssueAtWorkstation");
	}

	public WorkOrder createWOReplenishment(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.createWOReplenishment");
	}

	public WorkOrder createWOForInternalPO(Connection con, Date modifyDate, long employeeId, long employeeTmpId, long wearerEmploymentId, long itemId, long sizeId, long colorId, String ipmo, int line, Date expectedDate, long sourceStockroomId, int tolerance, long purchaseOrderId, long purchaseOrderLineItemId) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDWorkOrder.createWOForInternalPO");
	}

	public void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long processId, int expectedWorkOrderUpdateTolerance) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateExpectedDateAfterPOConfirmationForAdvancedPurchasing");
	}

	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long customerId, int gatherDaysDefault) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOInfoForUpdateExpectedCompleteDate");
	}

	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long customerId, int defaultGatherDaysForExtendedService) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService");
	}

	public Plant getPlantForWOProcessingStockroom(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getPlantForWOProcessingStockroom");
	}

	public void updateExpectedDate(long workOrderId, Date expectedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateExpectedDate");
	}

	public List<WorkOrderDTO> getAllWorkOrdersAndWOLinesForRA(WearerDTO wearerDTO, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getAllWorkOrdersAndWOLinesForRA");
	}

	public WorkOrder getWorkOrderByNumber(long externalOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderByNumber");
	}

	public boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.isWorkOrderShipped");
	}

	public WorkOrder getWorkOrderForShippingStockroomWS(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderForShippingStockroomWS");
	}

	public WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderShipToInfoForBOWOL");
	}

	public WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWorkOrderShipToInfoForBOWOLE");
	}

	public void updateWorkOrderStatusToApproved(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.updateWorkOrderStatusToApproved");
	}

	public Address getDeliveryAddressFormWorkOrder(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getDeliveryAddressFormWorkOrder");
	}

	public boolean hasEmblemTemplate(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.hasEmblemTemplate");
	}

	public WorkOrder getWOInfoForPOExportPOS(long workOrderID)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrder.getWOInfoForPOExportPOS");
	}

	/** Refuses the work order when another user changed it since it was loaded. */
	@Override
	public void checkTimestamp(WorkOrder workOrder) throws ServerArchipelException {
		lockAndGetUpdateInfo(workOrder, null);
	}
}
