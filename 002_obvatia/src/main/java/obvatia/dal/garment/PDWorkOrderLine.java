/*
 * Maps WORKORDERLINE rows to WorkOrderLine objects and holds the queries the other layers run on
 * work order lines: prewash lookup, finishing method changes, reservation priorities, the stock
 * that can fill a line, and the lines still to invoice. The base class turns the column list given
 * to the constructor into SQL, and readColumns and bindColumns walk that list in the same order.
 * The invoicing overloads all go through getSalesNoteLines or getSalesOrderLines into
 * getLinesOfWorkOrders, which builds one WHERE clause and its bind values in matching order. That
 * method then loads each line's work order and, when asked, its emblems.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The lines of the work orders (WORKORDERLINE): the product, size and finishing method ordered, the quantities
 * ordered, filled and cancelled, the price; a line of a sales or credit note (work order origin 6 or 7) that an
 * invoice holds has its INVOICEHEADER_ID, a sales order line delivered on a delivery note is invoiced on its
 * packing note line (PACKINGNOTELINE.INVOICEHEADER_ID).
 */
@Repository
public class PDWorkOrderLine extends PDGarmentTable<WorkOrderLine> implements IPDWorkOrderLine {

	/**
	 * Loads the emblems of one line by its id; getLinesOfWorkOrders uses it only when emblems are
	 * asked for.
	 */
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;

	/**
	 * The columns after the key follow alphabetical order, and readColumns and bindColumns read
	 * and bind them in exactly this order, so a column added here must be added at the same
	 * position in both.
	 */
	public PDWorkOrderLine() {
		super("WORKORDERLINE", "WORKORDERLINE_ID", "CODEUNIQUELY", "COMPLETIONDATE", "DEFAULTSUPPLIER_ID", "DISCOUNT", "EMBLEMTEMPLATE_ID", "EXPECTEDDATE", "FINISHINGMETHOD_ID", "FREEOFCHARGE", "INSTRUCTIONS", "INTERNALSHIPPINGDATE", "PREWASH", "PRODUCT_ID", "QUANTITYCANCELLED", "QUANTITYFILLED", "QUANTITYORDERED", "QUANTITYRETURNED", "REASONCODE_ID", "REQUESTEDGRADE_ID", "SALESPRICE", "SIZEDEFINITION_ID", "STARTRENTDATE", "WEARERGARMENTBUDGETVALUE", "WORKORDER_ID");
	}

	@Override
	protected WorkOrderLine newRow(long id) {
		return new WorkOrderLine(id);
	}

	/**
	 * Reads the columns from index onward in constructor order and returns the index after the
	 * last one read, so the caller can go on reading from there.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLine po) throws SQLException {
		// Reused for every reference column, because wasNull has to be checked right after its
		// getLong, before the next read.
		long id;
		// Only "Y" reads as true; "N", null or any other text reads as false.
		po.setCodeUniquely("Y".equals(rs.getString(index++)));
		po.setCompletionDate(rs.getDate(index++));
		// A null reference column gives getLong 0, so wasNull, not the value, decides between null
		// and a Supplier holding only its id.
		id = rs.getLong(index++);
		po.setDefaultSupplier(rs.wasNull() ? null : new Supplier(id));
		po.setDiscount(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		po.setExpectedDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		// FREEOFCHARGE is stored as 1 or 0 rather than Y/N; null and any value other than 1 read
		// as false.
		po.setFreeOfCharge(rs.getInt(index++) == 1);
		po.setInstructions(rs.getString(index++));
		po.setInternalShippingDate(rs.getDate(index++));
		po.setPrewash(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		// Null numeric columns read as 0 here, because getInt and getDouble return 0 for SQL null.
		po.setQuantityCancelled(rs.getInt(index++));
		po.setQuantityFilled(rs.getInt(index++));
		// The ordered quantity is a double while the cancelled, filled and returned quantities are
		// ints.
		po.setQuantityOrdered(rs.getDouble(index++));
		po.setQuantityReturned(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		id = rs.getLong(index++);
		po.setRequestedGrade(rs.wasNull() ? null : new QualityGrade(id));
		po.setSalesPrice(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		po.setStartRentDate(rs.getDate(index++));
		po.setWearerGarmentBudgetValue(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setWorkOrder(rs.wasNull() ? null : new WorkOrder(id));
		// The caller reads any further columns from this index.
		return index;
	}

	/**
	 * Binds the same columns in the same order as readColumns and returns the next free parameter
	 * index.
	 */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLine po) throws SQLException {
		// Written back in the same encodings readColumns reads: Y/N for CODEUNIQUELY and 1/0 for
		// FREEOFCHARGE.
		stmt.setString(index++, po.isCodeUniquely() ? "Y" : "N");
		stmt.setDate(index++, po.getCompletionDate());
		setID(stmt, index++, po.getDefaultSupplier());
		stmt.setDouble(index++, po.getDiscount());
		setID(stmt, index++, po.getEmblemTemplate());
		stmt.setDate(index++, po.getExpectedDate());
		setID(stmt, index++, po.getFinishingMethod());
		stmt.setInt(index++, po.isFreeOfCharge() ? 1 : 0);
		stmt.setString(index++, po.getInstructions());
		stmt.setDate(index++, po.getInternalShippingDate());
		stmt.setInt(index++, po.getPrewash());
		setID(stmt, index++, po.getProduct());
		stmt.setInt(index++, po.getQuantityCancelled());
		stmt.setInt(index++, po.getQuantityFilled());
		stmt.setDouble(index++, po.getQuantityOrdered());
		stmt.setInt(index++, po.getQuantityReturned());
		setID(stmt, index++, po.getReasonCode());
		setID(stmt, index++, po.getRequestedGrade());
		stmt.setDouble(index++, po.getSalesPrice());
		setID(stmt, index++, po.getSizeDefinition());
		stmt.setDate(index++, po.getStartRentDate());
		stmt.setDouble(index++, po.getWearerGarmentBudgetValue());
		setID(stmt, index++, po.getWorkOrder());
		return index;
	}

	/** The prewash of the product on the product list of the customer on the date (its own size and finishing method first); 0 when it has none. */
	@Override
	public int calculateWOLPrewash(long woOrigin, Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Rows for any size or finishing method (null) also match, and "nulls last" puts the exact
		// size, then the exact finishing method, first. For example, rows with prewash 2 for size
		// 10 and prewash 1 for all sizes give 2 when size 10 is asked for. The first row's value
		// is taken, and 0L is returned when no row is active on the date.
		return (int) selectLong("select PREWASH from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or SIZEDEFINITION_ID is null)"
				+ " and (FINISHINGMETHOD_ID = ? or FINISHINGMETHOD_ID is null) and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)"
				+ " order by SIZEDEFINITION_ID nulls last, FINISHINGMETHOD_ID nulls last", 0L, customerID, productID, sizeDefinitionID, finishingMethodID, date, date);
	}

	/**
	 * Moves the lines of the product (of every size when the size is the star size) from the old finishing method to
	 * the new one in the customer's work orders for the distribution point that are not completed: the number moved,
	 * then the number of the completed work orders' lines left as they were.
	 */
	@Override
	public ArrayList changeFinishingMethod(long distributionPointID, long customerID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException {
		// Shared tail of both statements, left open after "and " so each can add its own
		// completion date test and the closing parenthesis. "? = ?" is bound to the size and the
		// star size, so when they are equal every size matches.
		String lines = " where PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or ? = ?) and FINISHINGMETHOD_ID = ? and WORKORDER_ID in"
				+ " (select WORKORDER_ID from WORKORDER where CUSTOMER_ID = ? and DISTRIBUTIONPOINT_ID = ? and ";
		ArrayList<Integer> counts = new ArrayList<Integer>();
		// Open work orders are those with no completion date or the ABS max date. Bind order: new
		// method, user, time, product, size twice, star size, old method, customer, distribution
		// point, max date.
		counts.add(Integer.valueOf(update("update WORKORDERLINE set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + lines + "(COMPLETIONDATE is null or COMPLETIONDATE = ?))",
				newFinishingMethodID, getSysUserID(), new Timestamp(System.currentTimeMillis()), productID, sizeDefinitionID, sizeDefinitionID, sizeStarID,
				oldFinishingMethodID, customerID, distributionPointID, ABSUtil.getABSMaxDate())));
		// Counted after the update with the old finishing method still in the filter. Completed
		// work orders (date before the max date) were never touched, so they still match. For
		// example, 5 lines on open orders and 2 on completed ones give [5, 2].
		counts.add(Integer.valueOf((int) selectLong("select count(*) from WORKORDERLINE" + lines + "COMPLETIONDATE < ?)", 0L,
				productID, sizeDefinitionID, sizeDefinitionID, sizeStarID, oldFinishingMethodID, customerID, distributionPointID, ABSUtil.getABSMaxDate())));
		return counts;
	}

	/** Whether the lines of one of the purchase orders buy for a work order (see PDWorkOrder.LINES_OF_PURCHASE_ORDER). */
	@Override
	public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException {
		// Stops at the first purchase order that buys for any work order; an empty list gives
		// false.
		for (Object purchaseOrder : purchaseOrderHeaders) {
			if (!getWorkOrderIDsPerPurchaseOrderIDs(((PersistentObject) purchaseOrder).getID()).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** The highest priority of the reservations of the line; 0 when it has none. */
	@Override
	public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException {
		// max over no rows is null, which selectLong turns into the default 0.
		return (int) selectLong("select max(PRIORITY) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", 0L, workOrderLineID);
	}

	/** The open work order lines that the purchase order line buys for (see PDWorkOrder.LINES_OF_PURCHASE_ORDER), by id. */
	@Override
	public ArrayList getPurchaseWorkOrderLinesWebSrv(long purchaseOrderLineID) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		// The max date and 0 bind the placeholders of LINES_OF_PURCHASE_ORDER, which come before
		// the purchase order line id.
		for (Object id : selectColumn("select WOL.WORKORDERLINE_ID" + PDWorkOrder.LINES_OF_PURCHASE_ORDER + " and POL.PURCHASEORDERLINE_ID = ? order by WOL.WORKORDERLINE_ID",
				ABSUtil.getABSMaxDate(), 0, purchaseOrderLineID)) {
			lines.add(new WorkOrderLine(((Number) id).longValue()));
		}
		return lines;
	}

	/**
	 * The stock that can fill the line, in its work order's processing stock room: per stock definition and grade of the
	 * line's product and size (or of the filters, where above 0), the customer's own stock when customer related, else
	 * the laundry's. Each a list of numbers: [0] stock room, [1] quality grade, [2] unique quantity, [3] product, [4]
	 * size, [5] customer (-1 for none), [6] unique ordered, [7] unique ordered for direct issue, [8] non-unique ordered,
	 * [9] non-unique ordered for direct issue, [10] non-unique reserved, [11] unique with modifications, [12] non-unique
	 * quantity (of the locations when stored per location, else of the grade).
	 */
	@Override
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID, boolean storeNonUniquePerLocation, long prodIDfilter, long sizeIDfilter) throws ServerArchipelException {
		ArrayList records = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Values are added in the order their placeholders appear in the statement below: product
		// filter, size filter, line id, owned flag, customer.
		ArrayList<Object> values = new ArrayList<Object>();
		if (prodIDfilter > 0) {
			values.add(prodIDfilter);
		}
		if (sizeIDfilter > 0) {
			values.add(sizeIDfilter);
		}
		// Filters of 0 or less add no value, because the SQL then joins on the line's own product
		// or size instead of a placeholder.
		values.add(workOrderLineID);
		// In the laundry case only "N" is bound, so rows with CUSTOMEROWNED null or N match and
		// customer-owned stock is left out.
		values.add(billToCustomerRelated ? "Y" : "N");
		if (billToCustomerRelated) {
			values.add(customerID);
		}
		try {
			// The sums come from the left-joined STOCKQUANTITY rows, so a grade with no quantity
			// rows still gives a row, and grouping by the reservation grade id keeps one row per
			// grade. The non-unique quantity column is summed per location or taken from the
			// grade, depending on storeNonUniquePerLocation.
			stmt = prepare("select SDI.STOCKROOM_ID, SRG.QUALITYGRADE_ID, sum(SQ.QTYUNIQUE), SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, SDI.CUSTOMER_ID,"
					+ " SRG.QTYUNIQUEORDERED, SRG.QTYUNIQUEORDEREDDIRECTISSUE, SRG.QTYNONUNIQUEORDERED, SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, SRG.QTYNONUNIQUERESERVED,"
					+ " sum(SQ.QTYUNIQUEWITHMODIFICATIONS), " + (storeNonUniquePerLocation ? "sum(SQ.QTYNONUNIQUE)" : "SRG.QTYNONUNIQUE")
					+ " from WORKORDERLINE WOL join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID join STOCKDEFINITIONPERITEM SDI on SDI.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID"
					+ " and SDI.PRODUCT_ID = " + (prodIDfilter > 0 ? "?" : "WOL.PRODUCT_ID") + " and SDI.SIZEDEFINITION_ID = " + (sizeIDfilter > 0 ? "?" : "WOL.SIZEDEFINITION_ID")
					+ " join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
					+ " left join STOCKQUANTITY SQ on SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID where WOL.WORKORDERLINE_ID = ?"
					+ (billToCustomerRelated ? " and SDI.CUSTOMEROWNED = ? and SDI.CUSTOMER_ID = ?" : " and (SDI.CUSTOMEROWNED is null or SDI.CUSTOMEROWNED = ?)")
					+ " group by SDI.STOCKROOM_ID, SRG.STOCKRESERVATIONPERGRADE_ID, SRG.QUALITYGRADE_ID, SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, SDI.CUSTOMER_ID, SRG.QTYUNIQUEORDERED,"
					+ " SRG.QTYUNIQUEORDEREDDIRECTISSUE, SRG.QTYNONUNIQUEORDERED, SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, SRG.QTYNONUNIQUERESERVED, SRG.QTYNONUNIQUE"
					+ " order by SRG.STOCKRESERVATIONPERGRADE_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// All 13 columns are read as longs. A null sum becomes 0 through getLong, while a
				// null CUSTOMER_ID (column 6, position [5]) becomes -1 so that no customer can be
				// told apart from id 0.
				ArrayList record = new ArrayList(13);
				for (int column = 1; column <= 13; column++) {
					long value = rs.getLong(column);
					record.add(Long.valueOf(column == 6 && rs.wasNull() ? -1L : value));
				}
				records.add(record);
			}
		} catch (SQLException e) {
			// Only the SQLException is passed to the handler. Any rows read before the failure
			// stay in the returned list unless the handler throws.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether or not the query failed.
			DbUtils.close(rs, stmt);
		}
		return records;
	}

	/** The line of the stock delivery work order for the product, size and grade; null when it has none. */
	@Override
	public WorkOrderLine getStockDeliveryLine(int woID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		// When more than one line matches, the ordering makes the lowest line id the one returned.
		return selectRow("WORKORDER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and REQUESTEDGRADE_ID = ? order by WORKORDERLINE_ID",
				woID, productID, sizeDefinitionID, qualityGradeID);
	}

	/** The ids of the work orders given (as objects or ids) that are processed in the stock room, by number; the language names only the report's. */
	@Override
	public ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
		// Checked first, because an empty IN list would be invalid SQL.
		if (worders == null || worders.isEmpty()) {
			return new ArrayList();
		}
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(stockRoomID);
		for (Object workOrder : worders) {
			// Entries may be PersistentObjects or plain numbers; anything else fails the Number
			// cast.
			values.add(workOrder instanceof PersistentObject ? ((PersistentObject) workOrder).getID() : ((Number) workOrder).longValue());
		}
		// The stock room binds first, then one placeholder per given work order. Ids not processed
		// in the stock room are dropped, and the result follows work order number, not the order
		// of the list.
		return selectColumn("select WORKORDER_ID from WORKORDER where PROCESSINGSTOCKROOM_ID = ? and WORKORDER_ID in " + ABSUtil.addMarksInSQLStatement(worders.size())
				+ " order by WORKORDERNUMBER", values.toArray());
	}

	/** The work orders that the purchase order's lines buy for (see PDWorkOrder.LINES_OF_PURCHASE_ORDER). */
	@Override
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException {
		// distinct because several lines of one purchase order can buy for the same work order;
		// the max date and 0 bind the placeholders of LINES_OF_PURCHASE_ORDER.
		return selectColumn("select distinct WO.WORKORDER_ID" + PDWorkOrder.LINES_OF_PURCHASE_ORDER + " and POH.PURCHASEORDERHEADER_ID = ? order by WO.WORKORDER_ID", ABSUtil.getABSMaxDate(), 0, poID);
	}

	/** Whether the line has a reservation of the priority. */
	@Override
	public boolean isPriorityFound(long workOrderLineID, int priority) throws ServerArchipelException {
		// Any row at all means a reservation exists; selectValue gives null when there is none.
		return selectValue("select 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and PRIORITY = ?", workOrderLineID, priority) != null;
	}

	/**
	 * Invoicing for the given work orders only, limited to sales and credit notes of the customer.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, ArrayList<WorkOrder> workOrders, boolean withEmblems) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder ids = new StringBuilder();
		for (WorkOrder workOrder : workOrders) {
			// One placeholder per work order, with a comma before all but the first.
			ids.append(ids.length() == 0 ? "?" : ", ?");
			values.add(workOrder.getID());
		}
		// No work orders means nothing to invoice, and it also keeps an empty IN list out of the
		// SQL.
		if (values.isEmpty()) {
			return new ArrayList();
		}
		return getSalesNoteLines(invoiceBU, customer, null, " and WO.WORKORDER_ID in (" + ids + ")", values, withEmblems);
	}

	/**
	 * Limits the invoicing to work orders completed within the dates, both ends included, and to
	 * the products of the customer activities.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen,
			ArrayList custActivities, boolean withEmblems) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(startDate);
		values.add(endDate);
		return getSalesNoteLines(invoiceBU, customer, custActivities, " and WO.COMPLETIONDATE >= ? and WO.COMPLETIONDATE <= ?", values, withEmblems);
	}

	/**
	 * Checks the route by default.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean onlyDelivered, boolean withEmblems)
			throws ServerArchipelException {
		return getLinesToInvoiceForSalesCreditNotes(invoiceBU, customer, routeID, onlyDelivered, withEmblems, true);
	}

	/**
	 * A route of -1, or checkRoute false, means any route. onlyDelivered keeps work orders whose
	 * completion date is before the max date, which marks a work order as completed.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean onlyDelivered, boolean withEmblems,
			boolean checkRoute) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		String condition = "";
		if (onlyDelivered) {
			condition = " and WO.COMPLETIONDATE < ?";
			values.add(ABSUtil.getABSMaxDate());
		}
		if (checkRoute && routeID != -1L) {
			condition += " and WO.ROUTE_ID = ?";
			values.add(routeID);
		}
		return getSalesNoteLines(invoiceBU, customer, null, condition, values, withEmblems);
	}

	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, long deliveryNoteID, boolean withEmblems)
			throws ServerArchipelException {
		ArrayList<Object> deliveryNoteIDs = new ArrayList<Object>();
		// -1 means every delivery note, which is passed on as an empty list.
		if (deliveryNoteID != -1L) {
			deliveryNoteIDs.add(deliveryNoteID);
		}
		return getSalesOrderLines(invoiceBU, customer, deliveryNoteIDs, withEmblems);
	}

	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList deliveryNoteIDs, boolean withEmblems)
			throws ServerArchipelException {
		return getSalesOrderLines(invoiceBU, customer, deliveryNoteIDs, withEmblems);
	}

	/**
	 * The lines not invoiced yet (INVOICEHEADER_ID) of the customer's sales and credit notes (origin 6 and 7) that the
	 * condition on the work order (WO: none, or one beginning with " and ") holds.
	 */
	private ArrayList getSalesNoteLines(BusinessUnit invoiceBU, Customer customer, ArrayList custActivities, String condition, ArrayList<Object> values,
			boolean withEmblems) throws ServerArchipelException {
		// The origins come first because the work order condition starts with their two
		// placeholders; the caller's values follow, in the order of its condition.
		ArrayList<Object> originsAndValues = new ArrayList<Object>(Arrays.asList(6, 7));
		originsAndValues.addAll(values);
		return getLinesOfWorkOrders("INVOICEHEADER_ID is null", "WO.ORIGIN in (?, ?)" + condition, invoiceBU, customer, custActivities, originsAndValues, withEmblems);
	}

	/** The lines of the customer's work orders on packing notes (of the delivery notes, when given) that no invoice holds yet. */
	private ArrayList getSalesOrderLines(BusinessUnit invoiceBU, Customer customer, ArrayList deliveryNoteIDs, boolean withEmblems) throws ServerArchipelException {
		// With no delivery notes the note filter is left out, so packing note lines of any note
		// count.
		String notes = deliveryNoteIDs.isEmpty() ? "" : " and PNL.PACKINGNOTE_ID in " + ABSUtil.addMarksInSQLStatement(deliveryNoteIDs.size());
		// The subquery reaches the outer row through the table name WORKORDERLINE. A line counts
		// while at least one of its packing note lines is not invoiced, and the note ids bind as
		// line values after the customer and business unit.
		return getLinesOfWorkOrders("exists (select 1 from PACKINGNOTELINE PNL where PNL.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID"
				+ " and PNL.INVOICEHEADER_ID is null" + notes + ")", null, invoiceBU, customer, null, new ArrayList<Object>(), withEmblems, deliveryNoteIDs.toArray());
	}

	/**
	 * The lines that the condition holds of the customer's work orders (WO) of the invoice business unit (any when null)
	 * that the work order condition (if any) holds, of the products of the customer activities (all when null or empty); each
	 * with its work order and, when asked, its emblems. The values bind the work order condition, then the line's.
	 */
	private ArrayList getLinesOfWorkOrders(String condition, String workOrderCondition, BusinessUnit invoiceBU, Customer customer, ArrayList custActivities,
			ArrayList<Object> values, boolean withEmblems, Object... lineValues) throws ServerArchipelException {
		// Values are collected in the order their placeholders appear: customer, business unit,
		// work order condition, line condition, then activities.
		ArrayList<Object> all = new ArrayList<Object>();
		all.add(customer.getID());
		StringBuilder where = new StringBuilder("WORKORDER_ID in (select WO.WORKORDER_ID from WORKORDER WO where WO.CUSTOMER_ID = ?");
		if (invoiceBU != null) {
			where.append(" and WO.INVOICEBUSINESSUNIT_ID = ?");
			all.add(invoiceBU.getID());
		}
		where.append(workOrderCondition != null ? " and " + workOrderCondition : "").append(") and ").append(condition);
		all.addAll(values);
		all.addAll(Arrays.asList(lineValues));
		// The activity placeholders come last in the SQL, so their ids are added after all other
		// values.
		if (custActivities != null && !custActivities.isEmpty()) {
			where.append(" and PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P, PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in ")
					.append(ABSUtil.addMarksInSQLStatement(custActivities.size())).append(")");
			for (Object custActivity : custActivities) {
				all.add(((CustomerActivities) custActivity).getActivity().getID());
			}
		}
		// Ordered by work order, then line, so each work order's lines stay together.
		ArrayList<WorkOrderLine> lines = selectRows(where + " order by WORKORDER_ID, WORKORDERLINE_ID", all.toArray());
		for (WorkOrderLine line : lines) {
			// Each line holds only its work order's id until this loads the rest of the work
			// order.
			genericLoadInfo(line.getWorkOrder());
			if (withEmblems) {
				line.setAllEmblems(pdWorkOrderLineEmblem.loadAll(line.getID()));
			}
		}
		return lines;
	}
}
