/*
 * Reads and writes WORKORDER rows as WorkOrder objects and answers the work order queries of the
 * garment, billing, route and purchasing code. readColumns and bindColumns map the constructor's
 * column list, one position at a time, to properties. Most other methods run one SQL statement,
 * either through the inherited helpers (selectLong, selectValue, selectColumn, selectRows, update,
 * prepare) or through a statement on Transaction.getConnection() that they close in finally. A
 * work order counts as open when its COMPLETIONDATE is null or equals ABSUtil.getABSMaxDate(), and
 * every open-order query binds that date. Of the two create hooks, actionsBeforeCreatePO draws a
 * number from the business unit's sequence and actionsAfterCreatePO inserts the lines through
 * pdWorkOrderLine.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.ra.WearerDTO;
import obvatia.dto.ra.WorkOrderDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * The work orders (WORKORDER): what a wearer, a customer or a stock room orders (ORIGIN: 3 and 4 from the web and the
 * PDA, 6 a sales note, 7 a credit note ...), its status, business units and stock room, the dates it is needed and
 * completed; OPPORTUNITY holds the sales opportunity that the work orders of one generation run belong to.
 */
@Repository
public class PDWorkOrder extends PDGarmentTable<WorkOrder> implements IPDWorkOrder {

	/** The select of the work order search: each work order with its status and customer. */
	private static final Logger logger = Logger.getLogger(PDWorkOrder.class);

	/**
	 * Left joins keep a work order that has no status or no customer. getCollection reads the
	 * sixteen columns by position: 1 to 5 are the id, number, business unit, customer and status
	 * of WORKORDER, 6 is the status code, 7 to 14 are origin, dates, system user and timestamp,
	 * and 15 and 16 are the customer's number and name. The aliases WO, S and C are the ones
	 * getDBColumnByProperty returns, so a criterion on any other table needs a join added here.
	 */
	private static final String SEARCH = "select WO.WORKORDER_ID, WO.WORKORDERNUMBER, WO.BUSINESSUNIT_ID, WO.CUSTOMER_ID, WO.STATUS_ID, S.CODE,"
			+ " WO.ORIGIN, WO.ENTRYDATE, WO.REQUESTDATE, WO.NEEDEDDATE, WO.EXPECTEDCOMPLETEDATE, WO.COMPLETIONDATE, WO.SYSTEMUSER_ID, WO.TIMESTAMP,"
			+ " C.CUSTOMERNUMBER, C.NAME from WORKORDER WO left join STATUS S on S.STATUS_ID = WO.STATUS_ID left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_ID";


	/**
	 * Work order line access: getWorkOrderLinesForAdvancedPurchasingPO loads lines through it and
	 * actionsAfterCreatePO inserts the lines of a new work order through it.
	 */
	private IPDWorkOrderLine pdWorkOrderLine;

	/**
	 * The open work order lines (WOL) of the product and size of a purchase order line (POL), processed in its purchase order's stock room: the
	 * first bind variable is the completion date of a work order not completed (ABSUtil.getABSMaxDate, as WorkOrderGenerator gives it), the second 0.
	 */
	static final String LINES_OF_PURCHASE_ORDER = " from WORKORDERLINE WOL, WORKORDER WO, PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH where WO.WORKORDER_ID = WOL.WORKORDER_ID"
			+ " and POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID and WO.PROCESSINGSTOCKROOM_ID = POH.STOCKROOM_ID and WOL.PRODUCT_ID = POL.PRODUCT_ID"
			+ " and WOL.SIZEDEFINITION_ID = POL.SIZEDEFINITION_ID and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?) and WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED > ?";

	public PDWorkOrder() {
		// After the table and key, the columns are listed alphabetically from ALLOWPHASEDDELIVERY
		// to WORKORDERREFERENCENUMBER_ID. readColumns and bindColumns handle them in exactly this
		// order, one for one, so a new column has to go in at the same place in all three.
		super("WORKORDER", "WORKORDER_ID", "ALLOWPHASEDDELIVERY", "APPROVEDBYCUSTOMER", "BILLTOCUSTOMERRELATED", "BUSINESSUNIT_ID", "COMPLETIONDATE", "CREATIONUSERID", "CUSTOMER_ID", "CUSTOMEROWNED", "DELIVERFROM", "DIALOGID", "DISTRIBUTIONPOINT_ID", "ENTRYDATE", "EXPECTEDCOMPLETEDATE", "FIXEDSTOCKROOM", "INTERNALPROCESSINGBU_ID", "INTERNALSHIPPINGDATE", "INVOICEBUSINESSUNIT_ID", "ISEXPRESSORDER", "NEEDEDDATE", "NOTCREATEDBECAUSEOFGARMENTBUDGET", "ORDERPRIORITY_ID", "ORIGIN", "PLANTDEPARTMENT_ID", "PROCESSINGSTOCKROOM_ID", "REASONCODE_ID", "REFERENCENUMBER", "REMARK", "REPLACEMENT", "REQUESTDATE", "ROUTE_ID", "STARTRENTDATE", "STARTRENTFROM", "STATUS_ID", "WEAREREMPLOYMENT_ID", "WEBUSERNAME", "WORKORDERNUMBER", "WORKORDERPRINTED", "WORKORDERREFERENCENUMBER_ID");
	}

	@Override
	protected WorkOrder newRow(long id) {
		return new WorkOrder(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrder po) throws SQLException {
		// id is reused for every reference column. getLong gives 0 for SQL null, so the wasNull
		// right after it decides between null and a new object holding only that id.
		long id;
		// Flag columns hold Y or N; anything other than Y, null included, reads as false.
		po.setAllowPhasedDelivery("Y".equals(rs.getString(index++)));
		po.setApprovedByCustomer("Y".equals(rs.getString(index++)));
		po.setBillToCustomerRelated("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		// Example: a null BUSINESSUNIT_ID gives getLong 0 and wasNull true, so the business unit
		// is null; a stored 12 gives new BusinessUnit(12) with no other property read.
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setCompletionDate(rs.getDate(index++));
		// Plain numbers such as CREATIONUSERID, DELIVERFROM and DIALOGID are read without wasNull,
		// so a SQL null comes back as 0.
		po.setCreationUserID(rs.getLong(index++));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setCustomerOwned("Y".equals(rs.getString(index++)));
		po.setDeliverFrom(rs.getLong(index++));
		po.setDialogID(rs.getLong(index++));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		po.setEntryDate(rs.getDate(index++));
		po.setExpectedCompleteDate(rs.getDate(index++));
		po.setFixedStockRoom("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		po.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(id));
		po.setInternalShippingDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		// ISEXPRESSORDER sorts between INVOICEBUSINESSUNIT_ID and NEEDEDDATE in the column list,
		// which is why the express flag is read at this point.
		po.setExpressOrder("Y".equals(rs.getString(index++)));
		po.setNeededDate(rs.getDate(index++));
		po.setNotCreatedBecauseOfGarmentBudget("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		po.setOrderPriority(rs.wasNull() ? null : new OrderPriority(id));
		// ORIGIN and, below, STARTRENTFROM and WORKORDERNUMBER are read as ints, so a null reads
		// as 0.
		po.setOrigin(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		id = rs.getLong(index++);
		po.setProcessingStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		// getString and getDate return null for SQL null, so an empty text or date column stays
		// null on the object.
		po.setReferenceNumber(rs.getString(index++));
		po.setRemark(rs.getString(index++));
		po.setReplacement("Y".equals(rs.getString(index++)));
		po.setRequestDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setRoute(rs.wasNull() ? null : new Route(id));
		po.setStartRentDate(rs.getDate(index++));
		po.setStartRentFrom(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		po.setWebUserName(rs.getString(index++));
		po.setWorkOrderNumber(rs.getInt(index++));
		po.setWorkOrderPrinted("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		po.setWorkOrderReferenceNumber(rs.wasNull() ? null : new WorkOrderReferenceNumber(id));
		// Returns the position after WORKORDERREFERENCENUMBER_ID so that a caller can read further
		// columns of the same row.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrder po) throws SQLException {
		// Writes the same columns in the same order as readColumns. Booleans go out as Y or N, so
		// every flag round-trips, while a null flag column that was read as false is stored back
		// as N.
		stmt.setString(index++, po.isAllowPhasedDelivery() ? "Y" : "N");
		stmt.setString(index++, po.isApprovedByCustomer() ? "Y" : "N");
		stmt.setString(index++, po.isBillToCustomerRelated() ? "Y" : "N");
		// Reference columns pass through setID. On reading, readColumns builds a new object that
		// holds only the id, so other properties of the referenced row are not carried through a
		// read and store.
		setID(stmt, index++, po.getBusinessUnit());
		stmt.setDate(index++, po.getCompletionDate());
		// Numeric columns are always written as numbers, so an unset creation user, DELIVERFROM or
		// DIALOGID is stored as 0 rather than null.
		stmt.setLong(index++, po.getCreationUserID());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setLong(index++, po.getDeliverFrom());
		stmt.setLong(index++, po.getDialogID());
		setID(stmt, index++, po.getDistributionPoint());
		stmt.setDate(index++, po.getEntryDate());
		stmt.setDate(index++, po.getExpectedCompleteDate());
		stmt.setString(index++, po.isFixedStockRoom() ? "Y" : "N");
		setID(stmt, index++, po.getInternalProcessingBU());
		stmt.setDate(index++, po.getInternalShippingDate());
		setID(stmt, index++, po.getInvoiceBusinessUnit());
		stmt.setString(index++, po.isExpressOrder() ? "Y" : "N");
		stmt.setDate(index++, po.getNeededDate());
		stmt.setString(index++, po.isNotCreatedBecauseOfGarmentBudget() ? "Y" : "N");
		setID(stmt, index++, po.getOrderPriority());
		stmt.setInt(index++, po.getOrigin());
		setID(stmt, index++, po.getPlantDepartment());
		setID(stmt, index++, po.getProcessingStockRoom());
		setID(stmt, index++, po.getReasonCode());
		stmt.setString(index++, po.getReferenceNumber());
		stmt.setString(index++, po.getRemark());
		stmt.setString(index++, po.isReplacement() ? "Y" : "N");
		stmt.setDate(index++, po.getRequestDate());
		setID(stmt, index++, po.getRoute());
		stmt.setDate(index++, po.getStartRentDate());
		stmt.setInt(index++, po.getStartRentFrom());
		setID(stmt, index++, po.getStatus());
		setID(stmt, index++, po.getWearerEmployment());
		stmt.setString(index++, po.getWebUserName());
		stmt.setInt(index++, po.getWorkOrderNumber());
		stmt.setString(index++, po.isWorkOrderPrinted() ? "Y" : "N");
		setID(stmt, index++, po.getWorkOrderReferenceNumber());
		// Returns the next free parameter position, which is where any caller's further bind
		// values go.
		return index;
	}

	@Override
	public long createOrStore(PreparedStatement ps, PersistentObject obj, long nwCustomerNumber, boolean store) throws Exception {
		throw new UnsupportedOperationException("createOrStore");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, Language lng) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, Language lng, boolean executed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollectionForSearchField(CallbackObject co, SelectionCriteria sc, ArrayList arAttrNames, ArrayList arAttrValues, int iSortField) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForSearchField");
	}

	@Override
	public long updateWorkOrderStatus(long workOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatus");
	}

	@Override
	public void loadDetailsForIssue(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDetailsForIssue");
	}

	@Override
	public void loadDetailsForIssue(WorkOrder workOrder, long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDetailsForIssue");
	}

	@Override
	public ArrayList getMountingOrdersForStatusControl(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMountingOrdersForStatusControl");
	}

	@Override
	public ArrayList getCollectionForStatusControl(SelectionCriteria sc, boolean added) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForStatusControl");
	}

	@Override
	public ArrayList getLinesBeforeCancelWorkOrder(String mountOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesBeforeCancelWorkOrder");
	}

	@Override
	public boolean shouldResetExportedFlagOnChangeOfStatus(long statusIdOlld, long statusIdNew) throws ServerArchipelException {
		throw new UnsupportedOperationException("shouldResetExportedFlagOnChangeOfStatus");
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatusToCancel");
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatusToCancel");
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderId, boolean business, long userID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatusToCancel");
	}

	@Override
	public void changeMountingOrderStatusToCompleted(long mountOrderNumber, Date issueDate, boolean isIssued) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeMountingOrderStatusToCompleted");
	}

	@Override
	public void changeMountingOrderStatusToNotApproved(long mountOrderNumber, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeMountingOrderStatusToNotApproved");
	}

	@Override
	public WorkOrder loadInfoForConfirmMountingOrder(long workOrderId, boolean netIguris) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInfoForConfirmMountingOrder");
	}

	@Override
	public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesForSalesNoteConfirmMountingOrder");
	}

	@Override
	public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesForUpdatingOnSiteInventory");
	}

	@Override
	public ArrayList getAmountsCollection(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAmountsCollection");
	}

	@Override
	public long countWorkOrdersOnWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("countWorkOrdersOnWearer");
	}

	@Override
	public void updateWorkOrderStatusToCompleted(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatusToCompleted");
	}

	@Override
	public Status getWorkOrderStatus(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderStatus");
	}

	@Override
	public boolean existsOutstandingWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsOutstandingWorkOrders");
	}

	@Override
	public void updateForPurchaseOrderApproval(long purchaseOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateForPurchaseOrderApproval");
	}

	@Override
	public void updateStockReservationsPerGradeForCancel(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockReservationsPerGradeForCancel");
	}

	@Override
	public Date getFirstNeededDate(long workOrderCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstNeededDate");
	}

	@Override
	public Date getFirstNeededDate(long workOrderCode, boolean isDayLightSavingsApplied) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstNeededDate");
	}

	@Override
	public ArrayList getCancelAmounts(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCancelAmounts");
	}

	@Override
	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInfoCollection");
	}

	@Override
	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOutstandingWorkOrders");
	}

	@Override
	public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOutstandingWOPerWearerEmployment");
	}

	@Override
	public void updateAvailability() throws ServerArchipelException {
		throw new UnsupportedOperationException("updateAvailability");
	}

	@Override
	public boolean hasSubstitutes(long employeeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasSubstitutes");
	}

	@Override
	public WorkOrder getWorkOrderForReplacement(long substituteTableId, boolean isSubstituteWearer, boolean isGarments, int qty, long employmentId, long wearerId, long itemId, long sizeId, long colorId, boolean replaceByReMount, boolean setReplacementNotes, long replWOId, long empID, int wHSubstTableID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderForReplacement");
	}

	@Override
	public boolean hasQtyFilled(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasQtyFilled");
	}

	@Override
	public boolean hasQtyReturned(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasQtyReturned");
	}

	@Override
	/** The lines of the work orders (the sales and credit notes that the invoice bills) not invoiced yet get the invoice. */
	public void setLinesToInvoiced(ArrayList workOrders, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and run once for each work order. The INVOICEHEADER_ID is
			// null condition leaves a line that is already on an invoice with that invoice, so a
			// later call with another header only picks up lines that were not invoiced.
			stmt = Transaction.getConnection().prepareStatement("update WORKORDERLINE set INVOICEHEADER_ID = ? where WORKORDER_ID = ? and INVOICEHEADER_ID is null");
			// An empty list runs no update. Every element must be a WorkOrder, or the cast throws
			// ClassCastException.
			for (Object workOrder : workOrders) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, ((WorkOrder) workOrder).getID());
				// Update counts are not checked, so a work order with no line left to invoice is
				// passed over silently.
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closed in finally, so the statement is released even when an update fails.
			DbUtils.close(stmt);
		}
	}

	@Override
	public void disconnectCancelReplacementWorkOrder(long replacementWOId, long replaceWOId, int missReasonID) throws ServerArchipelException {
		throw new UnsupportedOperationException("disconnectCancelReplacementWorkOrder");
	}

	/** The numbers of the employment's work orders not completed yet that order the product in the size and finishing method. */
	@Override
	public ArrayList existsNotCompletedWorkOrders(long wearerEmploymentId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// distinct is needed because a work order with several lines of the product, size and
		// finishing method would otherwise appear once per line. Unlike existsWorkOrderLine, a
		// line counts here even when its whole quantity is already filled or cancelled. Values are
		// bound in placeholder order: employment, product, size, finishing method, then the max
		// date that marks an open work order.
		return selectColumn("select distinct WO.WORKORDERNUMBER from WORKORDER WO, WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WO.WEAREREMPLOYMENT_ID = ?"
				+ " and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ? and WOL.FINISHINGMETHOD_ID = ? and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?) order by WO.WORKORDERNUMBER",
				wearerEmploymentId, productId, sizeId, finishingMethodId, ABSUtil.getABSMaxDate());
	}

	@Override
	public long getStatusID(long processId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatusID");
	}

	@Override
	public long findWOByNumberForAxapta(long plantId, String number) throws ServerArchipelException {
		throw new UnsupportedOperationException("findWOByNumberForAxapta");
	}

	@Override
	public long findWOByNumberAndBusinessUnit(long number, long managedResourceTableId) throws ServerArchipelException {
		throw new UnsupportedOperationException("findWOByNumberAndBusinessUnit");
	}

	@Override
	public ArrayList getWorkOrderInfoToExportToAxapta(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderInfoToExportToAxapta");
	}

	@Override
	public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderAfterExportToAxapta");
	}

	@Override
	public int updateWorkOrderFromAxapta(long workOrderId, String number, Date modifyDate, Date exportDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderFromAxapta");
	}

	/** The work orders of the wearer not completed yet that order the product in the size and finishing method. */
	@Override
	public ArrayList getOutstandingWO(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		// selectRows gets only the condition and ordering, not a full statement. The
		// WEAREREMPLOYMENT sub-select covers every employment of the wearer, and colorId is the
		// value matched against FINISHINGMETHOD_ID. A work order qualifies when any one of its
		// lines has that product, size and finishing method, whatever that line's open quantity.
		// Values are bound in placeholder order: max date, wearer, item, size, colorId.
		return selectRows("(COMPLETIONDATE is null or COMPLETIONDATE = ?) and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)"
				+ " and WORKORDER_ID in (select WORKORDER_ID from WORKORDERLINE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)"
				+ " order by WORKORDERNUMBER", ABSUtil.getABSMaxDate(), wearerId, itemId, sizeId, colorId);
	}

	/**
	 * The plant department of a web work order (the generator passes its business unit, then the session's workstation):
	 * the workstation's own (WORKSTATION.PLANTDEPARTMENT_ID), else the default one of the business unit's plant; null when
	 * there is neither.
	 */
	@Override
	public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long businessUnitID, long workstationID) throws ServerArchipelException {
		// coalesce takes the workstation's department when that sub-select gives a value; a
		// missing workstation, or one whose PLANTDEPARTMENT_ID is null, falls back to the plant
		// default, and min picks the lowest id when several departments have ISDEFAULT 1. The
		// values are bound as workstationID, businessUnitID, 1, the reverse of the parameter
		// order. Selecting from DUAL makes the statement return a single row even when both
		// sub-selects are empty.
		long id = selectLong("select coalesce((select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ?), (select min(PD.PLANTDEPARTMENT_ID) from PLANTDEPARTMENT PD,"
				+ " BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ? and PD.PLANT_ID = BU.PLANT_ID and PD.ISDEFAULT = ?)) from DUAL", -1L, workstationID, businessUnitID, 1);
		// -1 is the default handed to selectLong and stands for no department found.
		if (id == -1L) {
			return null;
		}
		// The department passes through genericLoadInfo before it is returned, unlike the id-only
		// references that readColumns builds.
		PlantDepartment plantDepartment = new PlantDepartment(id);
		genericLoadInfo(plantDepartment);
		return plantDepartment;
	}

	@Override
	public WorkOrder getMinimumInfoForReplacement(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinimumInfoForReplacement");
	}

	@Override
	public boolean existsOpenWorkOrders(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsOpenWorkOrders");
	}

	@Override
	public ArrayList getAllWorkOrdersForMoveUniqueItems(long wearerId, long employmentId, long itemId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllWorkOrdersForMoveUniqueItems");
	}

	@Override
	public void updateRouteForMovedRouteStop(long stockroomId, long routeStopId, long processId, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteForMovedRouteStop");
	}

	@Override
	public ArrayList getCollectionForLeanliftExport(long[] garmentStockroom) {
		throw new UnsupportedOperationException("getCollectionForLeanliftExport");
	}

	@Override
	public boolean existsInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInProgressWorkOrdersForWearer");
	}

	@Override
	public ArrayList getInProgressWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInProgressWorkOrdersForWearer");
	}

	@Override
	public ArrayList getNewWorkOrdersForWearer(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNewWorkOrdersForWearer");
	}

	@Override
	public ArrayList getWorkOrdersForLindstromPoC(long plantId, long wearerIdentifier) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrdersForLindstromPoC");
	}

	@Override
	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateIssueAtWorkstation");
	}

	@Override
	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean receiveQty, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateIssueAtWorkstation");
	}

	@Override
	public int confirmWorkOrderForPickListLine(long workOrderId, int qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("confirmWorkOrderForPickListLine");
	}

	@Override
	public boolean isWorkOrderOnPicklist(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWorkOrderOnPicklist");
	}

	@Override
	public boolean isStockroomRegisterPickingFlag(long stockroomId, String functionId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isStockroomRegisterPickingFlag");
	}

	/**
	 * Process 76: the open mounting orders of the plant (the work orders of rental quantity adjustments) whose lines all
	 * have what is still to fill in stock in their processing stock room go from new (WO 10) to available (WO 15); an
	 * available one that no longer has it goes back to new.
	 */
	@Override
	public void checkMountOrderAvailability(PlantProcess pProcess) throws ServerArchipelException {
		// Shared part of both updates, bound in this order: the target status (type, code), the
		// max date of an open work order, the status the work order must have now (type, code),
		// and the plant. Only work orders that are the MOUNTINGORDER_ID of some rental quantity
		// adjustment are touched. The text ends with and so that the stock condition can follow
		// it.
		String mountingOrders = "update WORKORDER WO set STATUS_ID = (select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?)"
				+ " where (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?) and WO.STATUS_ID = (select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?) and WO.WORKORDER_ID in (select MOUNTINGORDER_ID from RENTALQUANTITYADJUSTMENT)"
				+ " and WO.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and ";
		// True when a line's open quantity (ordered minus filled minus cancelled) is more than the
		// stock room holds for its product and size, that is, each reservation's QTYNONUNIQUE plus
		// the unique and non-unique quantities of its STOCKQUANTITY rows. Both coalesce defaults
		// are bound as 0. Example: ordered 5, filled 1, cancelled 0 leaves 4 open; reservations
		// holding 2 plus stock quantities of 1 make 3, and 4 > 3 marks the line missing.
		String missing = "exists (select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED >"
				+ " (select coalesce(sum(SRG.QTYNONUNIQUE + coalesce((select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ"
				+ " where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), ?)), ?) from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and SDI.PRODUCT_ID = WOL.PRODUCT_ID and SDI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID))";
		long plantID = pProcess.getPlant().getID();
		// New to available: status 10 work orders with no missing line go to 15, and the trailing
		// 0, 0 fill the coalesce defaults of missing. A product with no reservation in the stock
		// room counts as 0 in stock, so any open quantity on it blocks the move. A work order
		// without lines has no missing line, so it moves too.
		int available = update(mountingOrders + "not " + missing, "WO", "15", ABSUtil.getABSMaxDate(), "WO", "10", plantID, 0, 0);
		// Available back to new: status 15 work orders with a missing line return to 10. Running
		// after the first update does not undo it, because the work orders that just moved to 15
		// had no missing line.
		int notAvailable = update(mountingOrders + missing, "WO", "10", ABSUtil.getABSMaxDate(), "WO", "15", plantID, 0, 0);
		// update returns the number of rows it changed, and these two counts are what the log line
		// reports.
		logger.info(available + " mounting orders of plant " + plantID + " available, " + notAvailable + " no longer available");
	}

	@Override
	public void unlinkCancelledWOFromStop(long workOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("unlinkCancelledWOFromStop");
	}

	@Override
	public void updateMountingOrderStatus(long workOrderNo, long status) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateMountingOrderStatus");
	}

	/** The status of the work order with the number and origin that the stock room (statusId) processes; null when there is none. */
	@Override
	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long statusId) throws ServerArchipelException {
		// -1 is the default handed to selectLong for no matching row. The values are bound as
		// number, origin, then statusId.
		long id = selectLong("select STATUS_ID from WORKORDER where WORKORDERNUMBER = ? and ORIGIN = ? and PROCESSINGSTOCKROOM_ID = ?", -1L, workOrderNumber, origin, statusId);
		if (id == -1L) {
			return null;
		}
		Status status = new Status(id);
		// The status passes through genericLoadInfo before it is returned.
		genericLoadInfo(status);
		return status;
	}

	@Override
	public ArrayList getAllOrdersToPrintForRouteStatusControls(ArrayList orders, int iPrintFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllOrdersToPrintForRouteStatusControls");
	}

	@Override
	public ArrayList getAllOrdersToLinkToRouteStatusControl(long routeId, long stopId, long wearerId, Date dDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllOrdersToLinkToRouteStatusControl");
	}

	@Override
	public ArrayList getCollectionFromVCreatePickListRscWoas(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionFromVCreatePickListRscWoas");
	}

	@Override
	public ArrayList getCollectionFromVCreatePickListRscWops(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionFromVCreatePickListRscWops");
	}

	@Override
	public int updateWorkOrderForTruckLoadList(ArrayList orders) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderForTruckLoadList");
	}

	@Override
	public boolean hasTruckLoadForRoute(long routeId) {
		throw new UnsupportedOperationException("hasTruckLoadForRoute");
	}

	@Override
	public boolean hasLocationsForCreatingPickList(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasLocationsForCreatingPickList");
	}

	@Override
	public WorkOrder getWorkOrderForApparelCenter(WorkOrder workOrder, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderForApparelCenter");
	}

	@Override
	public int getQtyFirstServed(long WearerId, long WearerEmploymentId, long PlantId, Date FirstEventDate, long ItemId, long SizeId, long ColorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getQtyFirstServed");
	}

	@Override
	public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrdersForAvailability");
	}

	/** The work order is expected complete on the last expected date of its lines; whether that changed its date. */
	@Override
	public boolean updateWOExpectedCompleteDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException {
		// The exists condition leaves a work order whose lines have no expected date at all
		// untouched instead of blanking its date. The last condition skips a date that is already
		// the latest, so update returns 1 only on a real change. max ignores null dates. Example:
		// lines expected on the 3rd and the 9th with the work order on the 5th set it to the 9th
		// and return true; calling again returns false.
		return update("update WORKORDER WO set EXPECTEDCOMPLETEDATE = (select max(WOL.EXPECTEDDATE) from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID)"
				+ " where WO.WORKORDER_ID = ? and exists (select 1 from WORKORDERLINE L where L.WORKORDER_ID = WO.WORKORDER_ID and L.EXPECTEDDATE is not null)"
				+ " and (WO.EXPECTEDCOMPLETEDATE is null or WO.EXPECTEDCOMPLETEDATE <> (select max(WOL.EXPECTEDDATE) from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID))",
				workOrderId) > 0;
	}

	@Override
	public boolean updateWOInternalShippingDate(long workOrderId, boolean keepPickDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWOInternalShippingDate");
	}

	/**
	 * The work orders not completed yet of the original stop move to the stop of the route control: each moved one
	 * as its id and origin.
	 */
	@Override
	public ArrayList updateMountingAndSalesOrdersToMove(long routeControlId, long stopId, RouteControl originalRouteControl, long originalStopId) throws ServerArchipelException {
		// Each element is a two-item list: the work order id as a Long, then its ORIGIN as an
		// Integer.
		ArrayList moved = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selecting before the update records which work orders move. The select and the
			// update use the same stop and open-date filter, and the list comes ordered by id.
			stmt = prepare("select WORKORDER_ID, ORIGIN from WORKORDER where STOP_ID = ? and (COMPLETIONDATE is null or COMPLETIONDATE = ?) order by WORKORDER_ID", originalStopId,
					ABSUtil.getABSMaxDate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList<Object> workOrder = new ArrayList<Object>();
				workOrder.add(Long.valueOf(rs.getLong(1)));
				workOrder.add(Integer.valueOf(rs.getInt(2)));
				moved.add(workOrder);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed before the update runs.
			DbUtils.close(rs, stmt);
		}
		// All the open work orders of the original stop move in one statement. Their route becomes
		// the ROUTE_ID of the target route control, and SYSTEMUSER_ID and TIMESTAMP are set to the
		// current user and time. Completed work orders keep their stop.
		update("update WORKORDER set STOP_ID = ?, ROUTE_ID = (select ROUTE_ID from ROUTECONTROL where ROUTECONTROL_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STOP_ID = ? and (COMPLETIONDATE is null or COMPLETIONDATE = ?)", stopId, routeControlId, getSysUserID(), new Timestamp(System.currentTimeMillis()),
				originalStopId, ABSUtil.getABSMaxDate());
		// An empty list means the original stop had no open work order, so the update changed
		// nothing.
		return moved;
	}

	@Override
	public void updateWorkOrdersForCancelStop(long stopId) throws ServerArchipelException {
		// The work orders to deliver on the cancelled stop wait for the customer's next stop.
		PreparedStatement stmt = null;
		try {
			// Every work order on the stop is detached, completed or not, and ROUTE_ID is left as
			// it is.
			stmt = Transaction.getConnection().prepareStatement("update WORKORDER set STOP_ID = null where STOP_ID = ?");
			stmt.setLong(1, stopId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateWorkOrdersForCancelStop(ArrayList workOrderIDList) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrdersForCancelStop");
	}

	@Override
	public void updateWorkOrdersForMoveStop(long stopId, long originalStopId, RouteControl routeControl, int stopNumber, long routeStopId) throws ServerArchipelException {
		// The work orders to deliver on the moved stop go to the original stop and its route.
		PreparedStatement stmt = null;
		try {
			// Work orders move from stopId to originalStopId, completed or not, and take the route
			// of routeControl. routeControl and its route must be set, or the getID chain throws
			// NullPointerException.
			stmt = Transaction.getConnection().prepareStatement("update WORKORDER set STOP_ID = ?, ROUTE_ID = ? where STOP_ID = ?");
			stmt.setLong(1, originalStopId);
			stmt.setLong(2, routeControl.getRoute().getID());
			stmt.setLong(3, stopId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Whether the work order is a sales note (origin 6) whose garments were taken from a truck's load: a stock booking of
	 * one of its lines (WORKORDERSTOCKTRANSACTION) is on the stock-room location of a truck (TRUCK).
	 */
	@Override
	public boolean isSalesNoteFromTruckLoad(long workOrderId) throws ServerArchipelException {
		// The join yields one row per booking on a truck location, and only whether the count is
		// above 0 matters. A work order of another origin, or whose lines have no stock bookings,
		// counts 0. Origin 6 is bound as a value after the work order id.
		return selectLong("select count(*) from WORKORDER WO, WORKORDERLINE WOL, WORKORDERSTOCKTRANSACTION WST, STOCKTRANSACTION ST"
				+ " where WO.WORKORDER_ID = ? and WO.ORIGIN = ? and WOL.WORKORDER_ID = WO.WORKORDER_ID and WST.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID"
				+ " and ST.STOCKTRANSACTION_ID = WST.STOCKTRANSACTION_ID and ST.STOCKROOMLOCATION_ID in (select T.STOCKROOMLOCATION_ID from TRUCK T)", 0L, workOrderId, 6) > 0;
	}

	@Override
	public void updateWorkOrderPrinted(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderPrinted");
	}

	@Override
	public ArrayList<PickList> getPickListsForWorkOrder(long workOrderId, ArrayList<Long> processingStockroomIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListsForWorkOrder");
	}

	@Override
	public ArrayList getWorkOrdersFromVCreatePickListRscWops(long stockroomID, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrdersFromVCreatePickListRscWops");
	}

	@Override
	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrdersAndPackNotesForCancelStop");
	}

	@Override
	public ArrayList getOutstandingWorkOrders(long wearerId, long itemId,long sizeId, int colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOutstandingWorkOrders");
	}

	@Override
	public void updateRouteStopForMovedRouteStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteStopForMovedRouteStop");
	}

	@Override
	public void updateWorkOrderForStopNumber(long routeStopId, int newStopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderForStopNumber");
	}

	@Override
	public boolean isWorkOrderOnPicklistForOrigin(long workOrderId, int origin) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWorkOrderOnPicklistForOrigin");
	}

	@Override
	public boolean isWorkOrderPrinted(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWorkOrderPrinted");
	}

	/**
	 * Whether a work order of the inventory line's employment that is not completed has a line of the same product,
	 * size and finishing method with a quantity still to fill.
	 */
	@Override
	public boolean existsWorkOrderLine(WearerInventory wearerInventory) throws ServerArchipelException {
		// The list is built in placeholder order, starting with employment, product and size. All
		// three must be set on the inventory line, or the getters throw NullPointerException.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(wearerInventory.getWearerEmployment().getID(), wearerInventory.getProduct().getID(),
				wearerInventory.getSizeDefinition().getID()));
		// idCondition gets the list, so any value its condition binds is added right after the
		// size. An inventory line without a finishing method passes 0.
		String ofFinishingMethod = idCondition("WOL.FINISHINGMETHOD_ID", wearerInventory.getFinishingMethod() != null ? wearerInventory.getFinishingMethod().getID() : 0, values);
		// The max date for open work orders and the 0 of the open-quantity test come last,
		// matching the last two placeholders.
		values.addAll(Arrays.asList(ABSUtil.getABSMaxDate(), 0));
		// A line counts only while ordered minus cancelled minus filled is above 0. Ordered 3,
		// cancelled 1, filled 2 gives 0 and does not count; ordered 3, filled 1 gives 2 and does.
		return selectLong("select count(*) from WORKORDER WO, WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and WO.WEAREREMPLOYMENT_ID = ? and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ? and " + ofFinishingMethod
				+ " and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?) and WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED - WOL.QUANTITYFILLED > ?", 0L, values.toArray()) > 0;
	}

	@Override
	public boolean existsWorkOrderLine(WearerInventory wearerInventory, boolean surrogate) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWorkOrderLine");
	}

	@Override
	public boolean existsOpenWorkOrdersForEmployment(long employmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsOpenWorkOrdersForEmployment");
	}

	@Override
	public ArrayList<WorkOrder> getGarmentOrdersForWEB(long wearerId, long plantId, boolean enabledForCheckin) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGarmentOrdersForWEB");
	}

	@Override
	public long getProcessingStockroom(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProcessingStockroom");
	}

	@Override
	public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long employmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOSplitPerWorkOrder");
	}

	@Override
	public WorkOrder splitWorkOrder(WorkOrder oldWorkOrder, String mountOrderNumber, Date modifyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("splitWorkOrder");
	}

	@Override
	public void updateReplacementWOLs(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateReplacementWOLs");
	}

	@Override
	public ArrayList getInfoAboutReplacementWO(long newWOId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInfoAboutReplacementWO");
	}

	@Override
	public int getQtyTotalReservedOthers(long workOrderId, boolean okToReserve, ArrayList pickLines, Date currentDate, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("getQtyTotalReservedOthers");
	}

	@Override
	public void updateWorkOrderAvailability(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderAvailability");
	}

	@Override
	public ArrayList getCollectionForWeb(SelectionCriteria sc, Language lng, boolean corrected) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForWeb");
	}

	@Override
	public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("existWorkOrdersAndPackNotesForCancelStop");
	}

	@Override
	public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment newEmployment) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrdersForMoveWearerEmployment");
	}

	@Override
	public ArrayList getWorkOrdersForSRG(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrdersForSRG");
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean isWorkstationApp, boolean checkInZone, int maxResults) throws ServerArchipelException {
		throw new UnsupportedOperationException("dynamicGetCollection");
	}

	@Override
	public ArrayList getPickedLocationsForWorkOrder(long workOrderId, int origin) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickedLocationsForWorkOrder");
	}

	@Override
	public boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasEmblemAttachedAC");
	}

	/** The open work orders of the business units of the plant stored after the time (all when null): id, number and reference. */
	@Override
	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantID, Timestamp modifyDate) throws ServerArchipelException {
		ArrayList<DTONumber> workOrders = new ArrayList<DTONumber>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The TIMESTAMP condition is added only when modifyDate is given, and only then is a
			// third value bound, so the text and the binds stay in step. With null, every open
			// work order of the plant's business units comes back.
			stmt = Transaction.getConnection().prepareStatement("select WO.WORKORDER_ID, WO.WORKORDERNUMBER, WO.REFERENCENUMBER from WORKORDER WO, BUSINESSUNIT BU"
					+ " where BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID and BU.PLANT_ID = ? and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?)"
					+ (modifyDate != null ? " and WO.TIMESTAMP > ?" : "") + " order by WO.WORKORDERNUMBER");
			stmt.setLong(1, plantID);
			stmt.setDate(2, ABSUtil.getABSMaxDate());
			if (modifyDate != null) {
				stmt.setTimestamp(3, modifyDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each DTONumber carries WORKORDERNUMBER as its number, the WORKORDER_ID as its id
				// and REFERENCENUMBER as its name.
				DTONumber workOrder = new DTONumber(rs.getInt(2));
				workOrder.setID(rs.getLong(1));
				workOrder.setName(rs.getString(3));
				workOrders.add(workOrder);
			}
		} catch (Exception e) {
			// Any exception goes to the handler, not only SQLException.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return workOrders;
	}

	@Override
	public WorkOrder getWorkOrderForPushOrder(long workOrderNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderForPushOrder");
	}

	@Override
	public long getCustomerNumberForWO(long internalOrderNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustomerNumberForWO");
	}

	@Override
	public boolean pickListCreatedForWorkOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("pickListCreatedForWorkOrder");
	}

	@Override
	public void loadDetailsForSales(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDetailsForSales");
	}

	@Override
	public boolean isWOBillToCustomerRelated(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWOBillToCustomerRelated");
	}

	@Override
	public void updateWorkOrderTransportCostAndWeight(long workOrderId, double transportCost, double weight) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderTransportCostAndWeight");
	}

	@Override
	public void loadWorkOrderMinimalInfo(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadWorkOrderMinimalInfo");
	}

	@Override
	public void updateWorkOrdersPickingPool(SelectionCriteria sc, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrdersPickingPool");
	}

	@Override
	public long getOrderedQty(long wearerId, long plantId, long emplId, int types, long subtypes) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderedQty");
	}

	@Override
	public long getOrderedQtyByReservation(long wearerId, long plantId, long resourceId, int types,long reservationPerGradeRptId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderedQtyByReservation");
	}

	@Override
	public void exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, long piaTransportBatch, ProcessSaperionPDFArchiving pPDFArchiving) throws ServerArchipelException {
		throw new UnsupportedOperationException("exportToSaperionPDFArchiving");
	}

	@Override
	public void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatus");
	}

	@Override
	public void updateWorkOrderForAC(ArrayList workOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderForAC");
	}

	/** Puts the work orders in the sales opportunity. */
	@Override
	public void upadateOpportunity(ArrayList workOrders, String opportunity) throws ServerArchipelException {
		// One update per work order: an empty list changes nothing, every element must be a
		// WorkOrder, and the opportunity string is stored as given.
		for (Object workOrder : workOrders) {
			update("update WORKORDER set OPPORTUNITY = ? where WORKORDER_ID = ?", opportunity, ((WorkOrder) workOrder).getID());
		}
	}

	@Override
	public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderNeededDate");
	}

	@Override
	public Date getFirstNeededDateForSlowMovers(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstNeededDateForSlowMovers");
	}

	@Override
	public boolean isWorkOrderCompletelyPicked(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWorkOrderCompletelyPicked");
	}

	@Override
	public boolean canPartiallyPickWO(VCreatePickList rWoasVCPL) throws ServerArchipelException {
		throw new UnsupportedOperationException("canPartiallyPickWO");
	}

	@Override
	public void updateWOPicked(long woId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWOPicked");
	}

	@Override
	public int getStockMoveItemsIntoTransit(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockMoveItemsIntoTransit");
	}

	@Override
	public WorkOrder getWOForShipmentList(long packnoteId, long stockroomId, long wearerIdentifier) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOForShipmentList");
	}

	@Override
	public void updateWorkOrderExecutedBy(long woId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderExecutedBy");
	}

	@Override
	public long getQuantityFilledForWO(ArrayList selectedManagedResources) throws ServerArchipelException {
		throw new UnsupportedOperationException("getQuantityFilledForWO");
	}

	@Override
	public boolean checkPurchaseOrderForCancel(ArrayList selectedManagedResources) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkPurchaseOrderForCancel");
	}

	@Override
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long businessUnitId, long stockroomId, long wearerId, long itemId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("calculateDefaultDeliveryDate");
	}

	@Override
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long wearerId, long employmentId, long pickDepartmentId, long itemId, long sizeId, boolean isMCE, long companyId) throws ServerArchipelException {
		throw new UnsupportedOperationException("calculateDefaultDeliveryDate");
	}

	@Override
	public void updateApprovedByCustomer(ArrayList selectedManagedResources, long updated) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateApprovedByCustomer");
	}

	@Override
	public void loadDetailsForIssue(WorkOrder savingWO, boolean forceShelfStock, long inventoryStockroomID, long wearerId, int inventoryRecordId) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDetailsForIssue");
	}

	@Override
	public void updateWorkOrderRemark(long workOrderNo, String remark) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderRemark");
	}

	@Override
	public WorkOrder getMinimumInfoForAvailability(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinimumInfoForAvailability");
	}

	@Override
	public void updateWorkOrderInvoiceBusinessUnit(long workOrderId, long invoiceBusinessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderInvoiceBusinessUnit");
	}

	@Override
	public double getSalesOrderLinesTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("getSalesOrderLinesTotalNetAmount");
	}

	@Override
	public double getSalesOrderLinesEmblemTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("getSalesOrderLinesEmblemTotalNetAmount");
	}

	@Override
	public double getSalesOrderTotalVAT(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("getSalesOrderTotalVAT");
	}

	@Override
	public double getSalesOrderTotalNetAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("getSalesOrderTotalNetAmount");
	}

	@Override
	public double getSalesOrderTotalGrossAmount(long workOrderID, long countryID) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("getSalesOrderTotalGrossAmount");
	}

	/** The weight of what the lines of the sales order order (the weight of a piece of each product). */
	@Override
	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		// Weighs QUANTITYORDERED, not the filled quantity: 4 pieces of 0.5 and 2 of 1.2 give 2.0 +
		// 2.4 = 4.4. A sales order without lines, or whose products all have a null weight, sums
		// to SQL null, which fails the Number test below and gives 0.0.
		Object weight = selectValue("select sum(WOL.QUANTITYORDERED * P.WEIGHT) from WORKORDERLINE WOL, PRODUCT P where P.PRODUCT_ID = WOL.PRODUCT_ID and WOL.WORKORDER_ID = ?", workOrderID);
		return weight instanceof Number ? ((Number) weight).doubleValue() : 0.0;
	}

	@Override
	public double getSalesOrderTransportCosts(long workOrderID, long workOrderDeliveryTermId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSalesOrderTransportCosts");
	}

	/** The price of the delivery term of the sales order for the weight on the date (DELIVERYTERMPRICE: the step from the highest weight reached, the latest price); 0 when it has none. */
	@Override
	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double weight, Date date) throws ServerArchipelException {
		// The ordering puts first the step with the highest FROMWEIGHT not above the weight and,
		// within it, the latest STARTDATE not after the date. Example: steps from 0, 10 and 25
		// with a weight of 12 leave 0 and 10, and the 10 step comes first. A work order without
		// DELIVERYTERM_ID, or a weight below every step, finds no row.
		Object price = selectValue("select DTP.PRICE from DELIVERYTERMPRICE DTP, WORKORDER WO where WO.WORKORDER_ID = ? and DTP.DELIVERYTERM_ID = WO.DELIVERYTERM_ID"
				+ " and DTP.FROMWEIGHT <= ? and DTP.STARTDATE <= ? order by DTP.FROMWEIGHT desc, DTP.STARTDATE desc", workOrderID, weight, date);
		// Any value that is not a Number gives 0.0.
		return price instanceof Number ? ((Number) price).doubleValue() : 0.0;
	}

	@Override
	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSalesOrderLinesTotalAmount");
	}

	/** The discount that the lines of the sales order give on what they delivered (DISCOUNT a percentage of the price). */
	@Override
	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		// 100 is bound so that DISCOUNT, a percentage, becomes a fraction. Only QUANTITYFILLED
		// counts, so a sales order with nothing delivered has no discount. Example: 3 filled at a
		// SALESPRICE of 20 with DISCOUNT 10 give 3 × 20 × 10 / 100 = 6. A line with null in any of
		// the three columns adds nothing.
		Object discount = selectValue("select sum(QUANTITYFILLED * SALESPRICE * DISCOUNT / ?) from WORKORDERLINE where WORKORDER_ID = ?", 100, workOrderID);
		return discount instanceof Number ? ((Number) discount).doubleValue() : 0.0;
	}

	@Override
	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSalesOrderLinesEmblemTotalAmount");
	}

	@Override
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long lineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSalesOrderLinesEmblemTotalDiscount");
	}

	@Override
	public WorkOrder checkPushOrder(long oldWorkOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkPushOrder");
	}

	@Override
	public WorkOrder getReplenishmentWorkOrderNew(long orderingStockroomID, long targetStockroomID, boolean forceShelfStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReplenishmentWorkOrderNew");
	}

	/**
	 * The work order lines that the purchase order line buys for: not completed, of its product and size, with a
	 * quantity still to fill, of work orders processed in the purchase order's stock room.
	 */
	@Override
	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long purchaseOrderLineID) throws ServerArchipelException {
		// The select list goes in front of LINES_OF_PURCHASE_ORDER, which starts with from, and
		// the purchase order line condition follows with and. Values are bound in placeholder
		// order: the max date and 0 of the constant, then the purchase order line id. The match
		// goes through product, size and stock room only, so lines of several work orders and
		// wearers can come back.
		ArrayList<Object> ids = selectColumn("select WOL.WORKORDERLINE_ID" + LINES_OF_PURCHASE_ORDER + " and POL.PURCHASEORDERLINE_ID = ? order by WOL.WORKORDERLINE_ID",
				ABSUtil.getABSMaxDate(), 0, purchaseOrderLineID);
		// With no id there is no second query, and an empty IN list never reaches the criteria.
		if (ids.isEmpty()) {
			return new ArrayList<WorkOrderLine>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		// The lines are loaded in full by their ids through pdWorkOrderLine, in whatever order its
		// getCollection returns them.
		sc.addCondition("WORKORDERLINE_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return pdWorkOrderLine.getCollection(sc);
	}

	@Override
	public ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllWorkordersForMaintainSalesNotes");
	}

	@Override
	public void updateIssueAtWorkstation(long processId, boolean isDayLightSavings) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateIssueAtWorkstation");
	}

	@Override
	public WorkOrder createWOReplenishment(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWOReplenishment");
	}

	@Override
	public WorkOrder createWOForInternalPO(Connection con, Date modifyDate, long employeeId, long employeeTmpId, long wearerEmploymentId, long itemId, long sizeId, long colorId, String ipmo, int line, Date expectedDate, long sourceStockroomId, int tolerance, long purchaseOrderId, long purchaseOrderLineItemId) throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("createWOForInternalPO");
	}

	@Override
	public void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long processId, int expectedWorkOrderUpdateTolerance) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateExpectedDateAfterPOConfirmationForAdvancedPurchasing");
	}

	@Override
	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long customerId, int gatherDaysDefault) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOInfoForUpdateExpectedCompleteDate");
	}

	@Override
	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long customerId, int defaultGatherDaysForExtendedService) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService");
	}

	@Override
	public Plant getPlantForWOProcessingStockroom(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPlantForWOProcessingStockroom");
	}

	@Override
	public void updateExpectedDate(long workOrderId, Date expectedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateExpectedDate");
	}

	@Override
	public List<WorkOrderDTO> getAllWorkOrdersAndWOLinesForRA(WearerDTO wearerDTO, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllWorkOrdersAndWOLinesForRA");
	}

	@Override
	public WorkOrder getWorkOrderByNumber(long externalOrderNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderByNumber");
	}

	@Override
	public boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWorkOrderShipped");
	}

	@Override
	public WorkOrder getWorkOrderForShippingStockroomWS(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderForShippingStockroomWS");
	}

	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderShipToInfoForBOWOL");
	}

	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderShipToInfoForBOWOLE");
	}

	@Override
	public void updateWorkOrderStatusToApproved(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderStatusToApproved");
	}

	@Override
	public Address getDeliveryAddressFormWorkOrder(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryAddressFormWorkOrder");
	}

	@Override
	public boolean hasEmblemTemplate(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasEmblemTemplate");
	}

	@Override
	public WorkOrder getWOInfoForPOExportPOS(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOInfoForPOExportPOS");
	}

	/** Locks the work order's row; a RecordChangedException when it was stored after the work order was read. */
	@Override
	public void checkTimestamp(WorkOrder workOrder) throws ServerArchipelException {
		// All the work is done by the inherited lockAndGetUpdateInfo, with the work order as
		// given.
		lockAndGetUpdateInfo(workOrder);
	}

	/** The criteria's properties: the work order's number, business unit, origin, and the code of its status. */
	@Override
	public String getDBColumnByProperty(String property) {
		// The columns carry the aliases of SEARCH, so they only work inside the getCollection
		// query; statusCode and code both map to the status code, and any other property falls to
		// the superclass. Example: a criterion on statusCode becomes a condition on S.CODE, which
		// only SEARCH's join to STATUS provides.
		switch (property) {
		case "workOrderNumber":
			return "WO.WORKORDERNUMBER";
		case "businessUnit":
			return "WO.BUSINESSUNIT_ID";
		case "origin":
			return "WO.ORIGIN";
		case "statusCode":
		case "code":
			return "S.CODE";
		case "wearerEmployment":
			return "WO.WEAREREMPLOYMENT_ID";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/** The work orders that match the criteria, by number, each with its customer (number and name), its status (its code) and dates. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList workOrders = new ArrayList();
		// A null from getSQLWhere means the criteria give no condition.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where clause and the bind step go together: with no condition nothing is bound
			// and every work order comes back, ordered by number.
			stmt = Transaction.getConnection().prepareStatement(SEARCH + (where != null ? " where " + where : "") + " order by WO.WORKORDERNUMBER");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrder workOrder = new WorkOrder(rs.getLong(1));
				workOrder.setWorkOrderNumber(rs.getInt(2));
				// getLong gives 0 for SQL null, so the > 0 tests leave business unit, customer and
				// status null when the left-joined id is missing. A customer gets only its number
				// and name from columns 15 and 16, and a status only its code from column 6.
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
					// The type is set to WO rather than read from STATUS.
					status.setStatusType("WO");
					status.setCode(rs.getString(6));
					workOrder.setStatus(status);
				}
				// Dates keep null as null; a missing SYSTEMUSER_ID reads as 0.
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

	/** A work order without a number (-999) takes the next one of its business unit's SEQ_WORKORDER_<code>. */
	@Override
	protected void actionsBeforeCreatePO(WorkOrder workOrder) throws ServerArchipelException {
		// Only a work order whose number is still -999 and that has a business unit gets a number.
		// Any other number is kept, and without a business unit no sequence can be named, so the
		// number stays -999.
		if (workOrder.getWorkOrderNumber() != -999 || workOrder.getBusinessUnit() == null) {
			return;
		}
		// The business unit may be a reference holding only its id, as readColumns builds them;
		// its code is then read from BUSINESSUNIT.
		String code = workOrder.getBusinessUnit().getCode();
		if (code == null) {
			code = (String) selectValue("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", workOrder.getBusinessUnit().getID());
		}
		try {
			// Each business unit has its own numbering: a code of A1 draws from SEQ_WORKORDER_A1,
			// so two business units can hand out the same number. The sequence value is cast to
			// int, the type of the work order number.
			workOrder.setWorkOrderNumber((int) getSequenceNextID(Transaction.getConnection(), "SEQ_WORKORDER_" + code));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** Inserts the lines of the new work order. */
	@Override
	protected void actionsAfterCreatePO(WorkOrder workOrder) throws ServerArchipelException {
		// A work order without a line list gets no lines created.
		if (workOrder.getAllWorkOrderLines() == null) {
			return;
		}
		for (Object element : workOrder.getAllWorkOrderLines()) {
			WorkOrderLine line = (WorkOrderLine) element;
			// Each line is pointed at the new work order before it is created, so that it refers
			// to it, and the id returned by pdWorkOrderLine.create is stored on the line. Lines
			// are created in list order.
			line.setWorkOrder(workOrder);
			line.setID(pdWorkOrderLine.create(line));
		}
	}
}
