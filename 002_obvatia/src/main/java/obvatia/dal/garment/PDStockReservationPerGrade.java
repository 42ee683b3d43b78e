/*
 * Maps STOCKRESERVATIONPERGRADE rows to StockReservationPerGrade objects and answers the stock
 * queries made on them. The constructor's column list, readColumns and bindColumns all share one
 * column order. Each query method builds SQL text with placeholders and a values list in the same
 * order, then hands both to the base class helpers. The reservation lists go through reservations,
 * which joins each row to its stock definition and quality grade and appends any SelectionCriteria
 * after the fixed condition. The summing queries add the pieces on the stock room locations
 * through ON_LOCATIONS, while QTYNONUNIQUERESERVED stays outside the mapped columns:
 * reserveQtyNonUnique raises it and the availability queries subtract it.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The reservations per quality grade of a stock definition (STOCKRESERVATIONPERGRADE): the non-unique quantity in stock and the quantities ordered. */
@Repository
public class PDStockReservationPerGrade extends PDTable<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	public PDStockReservationPerGrade() {
		// The columns after the id column must stay in the order that readColumns reads them and
		// bindColumns binds them; QTYNONUNIQUERESERVED is not in the list, so neither method ever
		// touches it.
		super("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", "STOCKDEFINITIONPERITEM_ID", "QUALITYGRADE_ID", "QTYNONUNIQUE",
				"QTYNONUNIQUEORDERED", "QTYNONUNIQUEORDEREDDIRECTISSUE", "QTYUNIQUEORDERED", "QTYUNIQUEORDEREDDIRECTISSUE");
	}

	@Override
	protected StockReservationPerGrade newRow(long id) {
		return new StockReservationPerGrade(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockReservationPerGrade po) throws SQLException {
		// Each call reads the next column and advances index; the returned index lets the caller
		// go on with the columns after these seven.
		long stockDefinitionPerItemID = rs.getLong(index++);
		// rs.wasNull tells a null key apart from an id of 0, so a missing stock definition becomes
		// a null reference rather than an object with id 0.
		po.setStockDefinitionPerItem(rs.wasNull() ? null : new StockDefinitionPerItem(stockDefinitionPerItemID));
		long qualityGradeID = rs.getLong(index++);
		po.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		po.setQtyNonUnique(rs.getInt(index++));
		po.setQtyNonUniqueOrdered(rs.getInt(index++));
		po.setQtyNonUniqueOrderedDirectIssue(rs.getInt(index++));
		po.setQtyUniqueOrdered(rs.getInt(index++));
		po.setQtyUniqueOrderedDirectIssue(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockReservationPerGrade po) throws SQLException {
		// Same order as readColumns; setID is given the referenced object rather than its id.
		setID(stmt, index++, po.getStockDefinitionPerItem());
		setID(stmt, index++, po.getQualityGrade());
		stmt.setInt(index++, po.getQtyNonUnique());
		stmt.setInt(index++, po.getQtyNonUniqueOrdered());
		stmt.setInt(index++, po.getQtyNonUniqueOrderedDirectIssue());
		stmt.setInt(index++, po.getQtyUniqueOrdered());
		stmt.setInt(index++, po.getQtyUniqueOrderedDirectIssue());
		return index;
	}

	@Override
	protected long newID(StockReservationPerGrade po) throws SQLException {
		// An object that already carries a positive id keeps it, and only ids of 0 or below get a
		// new one from the base class.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The reservations that meet the criteria (on the columns of SRG, SDI and QG). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// No fixed condition: only the criteria filter the joined rows, which come back in the
		// order that reservations sorts them.
		return reservations(null, sc);
	}

	@Override
	public void checkTimestampNoLocking(PersistentObject persistentObject) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.checkTimestampNoLocking");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long firstId, long secondId, long thirdId, boolean flag, long fourthId, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGrade");
	}

	@Override
	public ArrayList getMixedStockReservationsPerGrade(long firstId, long secondId, long thirdId, boolean firstFlag, boolean secondFlag, long fourthId, int value, long fifthId, boolean thirdFlag, long sixthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getMixedStockReservationsPerGrade");
	}

	/**
	 * The non-unique quantity in the stock room of the product in the size (or in the unfinished size too, when the
	 * alternative size is included) for the customer (-1: laundry stock), of the grades up to the priority limit.
	 */
	@Override
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean includeAlternativeSize, long stockroomID) throws ServerArchipelException {
		// The two size placeholders take sizeID twice unless the alternative size is asked for, so
		// in (?, ?) then matches the one size only; with it, for example sizes 7 and unfinished 9,
		// both count. The limit fills the single placeholder of upToPriority.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockroomID, productID, sizeID, includeAlternativeSize ? unfinishedSizeID : sizeID, stockQuantityPriorityLimit));
		// Appended after the other values because its condition ends the where clause; -1 is
		// passed as the customer id that means no customer, which is the laundry stock.
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		// Sums over all grades within the priority limit; an SQL sum over no rows is null, and 0L
		// is handed to selectLong beside the bind values for that case.
		return selectLong("select sum(SRG.QTYNONUNIQUE)" + JOINED + " where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID in (?, ?)"
				+ " and " + upToPriority(stockQuantityPriorityLimit) + " and " + ofCustomer, 0L, values.toArray());
	}

	@Override
	public void updateQtyNONUnique(long id, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyNONUnique");
	}

	@Override
	public void updateQtyNONUniqueReserved(long id, long firstQuantity, long secondQuantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyNONUniqueReserved");
	}

	/**
	 * The non-unique quantity, not reserved yet, of the work order line's product, size and requested grade in its work
	 * order's processing stock room.
	 */
	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException {
		// QTYNONUNIQUERESERVED, raised by reserveQtyNonUnique, is subtracted row by row. The
		// exists subquery ties each row to the line through its work order's processing stock
		// room, product, size and requested grade, so only one bind value is needed. Rows of 10
		// minus 4 and 3 minus 0 give 9, and the long sum is cast to int.
		return (int) selectLong("select sum(SRG.QTYNONUNIQUE - SRG.QTYNONUNIQUERESERVED)" + JOINED + " where exists (select 1 from WORKORDERLINE WOL, WORKORDER WO where WOL.WORKORDERLINE_ID = ?"
				+ " and WO.WORKORDER_ID = WOL.WORKORDER_ID and SDI.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and SDI.PRODUCT_ID = WOL.PRODUCT_ID"
				+ " and SDI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID and SRG.QUALITYGRADE_ID = WOL.REQUESTEDGRADE_ID)", 0L, workOrderLineID);
	}

	/** The reservations of the owner's product in the stock room, per size and grade; only those that hold stock when asked. */
	@Override
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException {
		// Passes no criteria, so reservations adds no criteria condition.
		return getSizesReserved(null, stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);
	}

	/** As getSizesReserved, of the reservations that also meet the criteria. */
	@Override
	public ArrayList getSizesReserved(SelectionCriteria criteria, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException {
		// The first three values fill the first three placeholders, and customerOwned picks Y or N
		// for SDI.CUSTOMEROWNED.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, customerOwned ? "Y" : "N"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		// With storeNonUniqueLoc the row's own non-unique count is left out, so only the pieces on
		// the locations count. A row with QTYNONUNIQUE 5 and no STOCKQUANTITY rows gives 5 > 0 and
		// stays without the flag, but gives 0 > 0 and is dropped with it. The two zeros are the
		// ON_LOCATIONS default and the bound, in placeholder order.
		String notEmpty = onlyIf(notEmptyOnly, " and " + (storeNonUniqueLoc ? "" : "SRG.QTYNONUNIQUE + ") + ON_LOCATIONS + " > ?", values, 0, 0);
		// The customer condition and the optional stock condition come last, matching the order in
		// which their values were appended; inside reservations, the criteria values are bound
		// after all of these.
		return reservations("SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.CUSTOMEROWNED = ? and " + ofCustomer + notEmpty, criteria, values.toArray());
	}

	@Override
	public ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria criteria, long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long id, int quantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrderedDirectIssue");
	}

	/**
	 * The reservations with stock on the location of the products and sizes in the code ranges: the customer's related
	 * or owned stock, or the laundry's.
	 */
	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType,
			boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws ServerArchipelException {
		// Related or owned stock is filtered by the customer; otherwise -1 selects the laundry's
		// stock.
		long ownerID = customerRelatedStock || customerOwnedStock ? customerID : -1L;
		// Values in placeholder order: the location, the 0 that the location's total must exceed,
		// the product and size code ranges, and the ownership flag.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomLocationID, 0, productFrom, productTo, sizeFrom, sizeTo, customerOwnedStock ? "Y" : "N"));
		String ofOwner = idCondition("SDI.CUSTOMER_ID", ownerID, -1, values);
		// The exists subquery keeps a reservation only if its unique, unique-with-modifications
		// and non-unique pieces on that one location add up to more than 0. Between includes both
		// end codes, and no criteria are passed.
		return reservations("exists (select 1 from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = ?"
				+ " and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?) and SDI.PRODUCT_ID in (select PRODUCT_ID from PRODUCT where CODE between ? and ?)"
				+ " and SDI.SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE between ? and ?) and SDI.CUSTOMEROWNED = ? and "
				+ ofOwner, null, values.toArray());
	}

	@Override
	public ArrayList getCollectionForMoveStockWithinStockroomProcess(long firstId, long secondId, String firstFilter, String secondFilter, String thirdFilter, String fourthFilter, int value, boolean firstFlag, boolean secondFlag, long thirdId, boolean thirdFlag, ArrayList items) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollectionForMoveStockWithinStockroomProcess");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGrade");
	}

	/** The reservations that meet the criteria and hold stock. */
	@Override
	public ArrayList getProductsInStockForGrid(SelectionCriteria criteria) throws ServerArchipelException {
		// The first 0 is the ON_LOCATIONS default and the second is the bound, so a row counts
		// when its non-unique quantity plus its pieces on the locations is above 0; the criteria
		// values are bound after these two.
		return reservations("SRG.QTYNONUNIQUE + " + ON_LOCATIONS + " > ?", criteria, 0, 0);
	}

	@Override
	public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList items, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeForApparelCenter");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long id, int firstQuantity, int secondQuantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrderedDirectIssue");
	}

	@Override
	public int getProductPercentageForSRPG(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getProductPercentageForSRPG");
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeFirstLocation");
	}

	@Override
	public void updateQtyOrdered(long id, int quantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrdered");
	}

	@Override
	public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> ids) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeForPickedOrdersAC");
	}

	@Override
	public QualityGrade getSRGQuality(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGQuality");
	}

	/**
	 * The reservations in the main stock room of the product in the size (and in the unfinished size, when the
	 * alternative size is asked) of the grades up to the priority limit: the customer's related stock, or the laundry's.
	 */
	@Override
	public ArrayList getMixedStockReservationsPerGradePerLocation(long mainStockRoomID, long productID, long sizeDefinitionID, boolean billedtoGarmentPool, boolean customerRelated,
			long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean getAlternativeSize, long workOrderLineID) throws ServerArchipelException {
		// -1 stands for no customer, so stock not related to a customer is the laundry's.
		long ownerID = customerRelated ? customerID : -1L;
		// As in getNUQuantityOnStock, the second size repeats sizeDefinitionID unless the
		// alternative size is asked for. CUSTOMEROWNED is always bound to N, so customer-owned
		// stock never comes back here, and the limit fills upToPriority's placeholder.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(mainStockRoomID, productID, sizeDefinitionID, getAlternativeSize ? unfinishedSizeID : sizeDefinitionID, "N",
				stockQuantityPriorityLimit));
		String ofOwner = idCondition("SDI.CUSTOMER_ID", ownerID, -1, values);
		// No criteria are passed, and rows come ordered by product, size, grade priority and id.
		return reservations("SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID in (?, ?) and SDI.CUSTOMEROWNED = ? and " + upToPriority(stockQuantityPriorityLimit)
				+ " and " + ofOwner, null, values.toArray());
	}

	@Override
	public SizeDefinition getSRGSize(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGSize");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public ArrayList getSDIListForPurchasingExternal(int firstValue, long id, int secondValue, int thirdValue, boolean firstFlag, SelectionCriteria criteria, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSDIListForPurchasingExternal");
	}

	@Override
	public ArrayList getSDIListForPurchasingInternal(int firstValue, long id, int secondValue, int thirdValue, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSDIListForPurchasingInternal");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag, ArrayList items) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public StockReservationPerGrade getStockInfoForPickingAssistant(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockInfoForPickingAssistant");
	}

	/**
	 * Whether the stock room is out of the product in the size and grade for the owner (laundry stock related to the
	 * customer, or the customer's own stock; no customer: -1): nothing of it is left that is not reserved, neither
	 * non-unique nor on the locations.
	 */
	@Override
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID) throws ServerArchipelException {
		// The leading 0 belongs to the ON_LOCATIONS placeholder, which stands in the select list
		// ahead of the where clause. A null isRelatedCustomer is treated as true, so both give N,
		// and only false asks for Y.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(0, stockRoomID, productID, sizeID, qualityGradeID, isRelatedCustomer == null || isRelatedCustomer.booleanValue() ? "N" : "Y"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", relatedCustomerID, -1, values);
		// A plain join without QUALITYGRADE is enough because the grade is matched by its id.
		// Non-unique 4, reserved 4 and nothing on the locations sum to 0, which gives true; when
		// no row matches, the sum is null and the 0L handed in for that also gives true.
		return selectLong("select sum(SRG.QTYNONUNIQUE - SRG.QTYNONUNIQUERESERVED + " + ON_LOCATIONS + ") from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ " and SRG.QUALITYGRADE_ID = ? and SDI.CUSTOMEROWNED = ? and " + ofCustomer, 0L, values.toArray()) <= 0;
	}

	@Override
	public OOSRestriction getRestrictionForOOSAction(long firstId, long secondId, long thirdId, long fourthId, Boolean flag, long fifthId, long sixthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getRestrictionForOOSAction");
	}

	@Override
	public long getQtyReserved(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQtyReserved");
	}

	@Override
	public long getQtyReservedAlreadyOrdered(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQtyReservedAlreadyOrdered");
	}

	@Override
	public long getPhysicalOnStock(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getPhysicalOnStock");
	}

	@Override
	public long getQuantityOrdered(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation, long firstId, long secondId, long thirdId, long fourthId, long fifthId) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQuantityOrdered");
	}

	@Override
	public long getQuantityToOrder(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQuantityToOrder");
	}

	@Override
	public void reduceGlobalReservation(int firstValue, int secondValue, long id) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.reduceGlobalReservation");
	}

	@Override
	public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(long id, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGListForWorkOrderReplenishment");
	}

	@Override
	public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem stockDefinition, PurchaseRequisition purchaseRequisition) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.createSRGForPurchaseRequisition");
	}

	@Override
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		// Both coalesce placeholders take 0, so a null row quantity, or a reservation with no
		// STOCKQUANTITY rows, counts as 0. A row of 3 with location rows of 2 and 5 gives 10; with
		// no location rows it gives 3.
		return selectLong("select coalesce(srg.QTYNONUNIQUE, ?) + coalesce((select sum(sq.QTYNONUNIQUE) from STOCKQUANTITY sq where sq.STOCKRESERVATIONPERGRADE_ID = srg.STOCKRESERVATIONPERGRADE_ID), ?)"
				+ " from STOCKRESERVATIONPERGRADE srg where srg.STOCKRESERVATIONPERGRADE_ID = ?", 0L, 0, 0, stockReservationPerGradeID);
	}

	@Override
	public ArrayList<StockReservationPerGrade> getCollectionForMoveStock(long minStockRoomID, long maxStockRoomID, String minProduct, String maxProduct,
			String minSize, String maxSize, long qualityGradeID, boolean customerOwned, boolean customerRelated, long customerID) throws ServerArchipelException {
		// The subquery picks the stock definitions in range, and the minimum stock room is always
		// bound.
		StringBuilder sql = new StringBuilder(select + " where STOCKDEFINITIONPERITEM_ID in (select sdi.STOCKDEFINITIONPERITEM_ID"
				+ " from STOCKDEFINITIONPERITEM sdi, PRODUCT p, SIZEDEFINITION sd where p.PRODUCT_ID = sdi.PRODUCT_ID and sd.SIZEDEFINITION_ID = sdi.SIZEDEFINITION_ID"
				+ " and sdi.STOCKROOM_ID >= ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(minStockRoomID));
		// A maximum of 0 or below leaves the stock rooms without an upper bound.
		if (maxStockRoomID > 0) {
			sql.append(" and sdi.STOCKROOM_ID <= ?");
			params.add(Long.valueOf(maxStockRoomID));
		}
		// columns and bounds are parallel arrays: each non-empty bound adds its comparison and its
		// value at the same position, and a null or empty bound leaves that side open.
		String[] columns = {"p.CODE >= ?", "p.CODE <= ?", "sd.CODE >= ?", "sd.CODE <= ?"};
		String[] bounds = {minProduct, maxProduct, minSize, maxSize};
		for (int i = 0; i < bounds.length; i++) {
			if (bounds[i] != null && bounds[i].length() > 0) {
				sql.append(" and ").append(columns[i]);
				params.add(bounds[i]);
			}
		}
		// Owned wins when both flags are set, giving Y, while related-only gives N; either way the
		// rows are restricted to that customer.
		if (customerOwned || customerRelated) {
			sql.append(" and sdi.CUSTOMEROWNED = ? and sdi.CUSTOMER_ID = ?");
			params.add(customerOwned ? "Y" : "N");
			params.add(Long.valueOf(customerID));
		} else {
			// With neither flag set, the query takes the laundry's stock, which has no customer at
			// all.
			sql.append(" and sdi.CUSTOMEROWNED = ? and sdi.CUSTOMER_ID is null");
			params.add("N");
		}
		// The subquery is closed here because the grade filter applies to the outer table's
		// QUALITYGRADE_ID.
		sql.append(")");
		// A grade id of 0 or below returns every grade.
		if (qualityGradeID > 0) {
			sql.append(" and QUALITYGRADE_ID = ?");
			params.add(Long.valueOf(qualityGradeID));
		}
		ArrayList<StockReservationPerGrade> result = new ArrayList<StockReservationPerGrade>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The order clause is appended after the optional grade filter. For example, minimum
			// stock room 1, maximum 0, product from A, no other bounds, no flags and grade 0 give
			// the params 1, A and N.
			stmt = Transaction.getConnection().prepareStatement(sql.append(" order by STOCKRESERVATIONPERGRADE_ID").toString());
			// setObject takes 1-based positions, filled in the order the params were appended so
			// they match the placeholders.
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void reserveQtyNonUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException {
		// The increment is done in SQL on the stored value, so no reservation object in memory is
		// read or changed; a negative quantity lowers the reserved count.
		update("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUERESERVED = QTYNONUNIQUERESERVED + ? where STOCKRESERVATIONPERGRADE_ID = ?", quantity,
				stockReservationPerGradeID);
	}

	/** The reservations of the condition (if any) and the criteria, on STOCKRESERVATIONPERGRADE SRG joined to its stock definition SDI and quality grade QG. */
	private ArrayList reservations(String condition, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// Criteria are turned into SQL only when given, and their bind variables are then placed
		// after the fixed values.
		String where = sc == null ? null : getSQLWhere(sc);
		// Each part that is present gets a leading " and " before it goes to whereOf; with neither
		// part, the string is empty.
		String conditions = (condition == null ? "" : " and " + condition) + (where == null ? "" : " and " + where);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select list puts the id first and SYSTEMUSER_ID and TIMESTAMP last, around the
			// seven columns that readColumns reads in the constructor's order, so it must change
			// along with them; the values fill the condition's placeholders.
			stmt = prepare("select SRG.STOCKRESERVATIONPERGRADE_ID, SRG.STOCKDEFINITIONPERITEM_ID, SRG.QUALITYGRADE_ID, SRG.QTYNONUNIQUE, SRG.QTYNONUNIQUEORDERED,"
					+ " SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, SRG.QTYUNIQUEORDERED, SRG.QTYUNIQUEORDEREDDIRECTISSUE, SRG.SYSTEMUSER_ID, SRG.TIMESTAMP" + JOINED
					+ whereOf(conditions) + " order by SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, QG.PRIORITY, SRG.STOCKRESERVATIONPERGRADE_ID", values);
			if (where != null) {
				// The criteria placeholders follow the condition's in the SQL text, so their
				// binding starts one past the last fixed value: with two values it starts at 3.
				doBindVariables(values.length + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * SDI is an inner join, so a reservation whose stock definition row is missing is left out; QG
	 * is a left join, so a reservation without a grade still comes back, with QG.PRIORITY null.
	 */
	private static final String JOINED = " from STOCKRESERVATIONPERGRADE SRG join STOCKDEFINITIONPERITEM SDI on SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
			+ " left join QUALITYGRADE QG on QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID";
	/** The pieces on the locations of the reservation SRG; its parameter is what none counts (0). */
	private static final String ON_LOCATIONS = "coalesce((select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ"
			+ " where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), ?)";

	/** The condition that the grade QG (a grade without a priority: as 0) is of a priority up to the limit, the limit bound. */
	static String upToPriority(int limit) {
		// With a limit of 0 or more, a grade without a priority, or a reservation without a grade,
		// passes; a negative limit drops the null check, so those rows fail. A limit of 2 keeps
		// priorities 1 and 2 and rows with none, and drops 3. Both forms have one placeholder, for
		// the limit.
		return limit >= 0 ? "(QG.PRIORITY is null or QG.PRIORITY <= ?)" : "QG.PRIORITY <= ?";
	}
}
