/*
 * Turns stock shortages into purchase requisitions, and requisitions into purchase order lines.
 * generate inserts a requisition for each stock definition and grade whose shortage is positive;
 * selectSupplier and selectSupplierProductSize settle who supplies it.
 * linkToReplenishmentPurchaseOrder or generatePurchaseOrders then put it on an order through
 * putOnPurchaseOrder. Every step after generate touches only requisitions that still have no
 * PURCHASEORDERHEADER_ID, so a requisition goes onto an order at most once. Putting it on an order
 * moves its quantity from the open requisitions into the grade's QTYNONUNIQUEORDERED, so the
 * shortage that generate computes is unchanged by the move.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The purchase requisitions of the stock rooms (PURCHASEREQUISITION): a quantity of a stock definition (stock room,
 * product and size) and grade to buy, from a supplier (and its supplier product size), until it is put on a purchase
 * order (PURCHASEORDERHEADER_ID). What a purchase order orders counts in the grade's ordered quantities.
 */
@Repository
public class PDPurchaseRequisition extends PDGarmentTable<PurchaseRequisition> {

	/** Not on a purchase order yet. */
	private static final String OPEN = " and PURCHASEORDERHEADER_ID is null";

	/**
	 * The open quantity of the stock definition and grade (SRG) that no stock, order or open requisition covers; its two
	 * parameters are what a sum of no stock and of no requisition counts (0).
	 */
	private static final String SHORTAGE = "SRG.QTYNONUNIQUERESERVED - SRG.QTYNONUNIQUE - SRG.QTYNONUNIQUEORDERED - SRG.QTYUNIQUEORDERED"
			+ " - coalesce((select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), ?)"
			+ " - coalesce((select sum(PR.QUANTITY) from PURCHASEREQUISITION PR where PR.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
			+ " and PR.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and PR.PURCHASEORDERHEADER_ID is null), ?)";

	public PDPurchaseRequisition() {
		super("PURCHASEREQUISITION", "PURCHASEREQUISITION_ID");
	}

	@Override
	protected PurchaseRequisition newRow(long id) {
		return new PurchaseRequisition(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PurchaseRequisition po) {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PurchaseRequisition po) {
		return index;
	}

	/**
	 * A requisition, from the stock definition's default supplier, for the shortage of each grade of the stock definitions
	 * that meet the criteria (on the columns of STOCKDEFINITIONPERITEM); answers the number made.
	 */
	public int generate(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// The six values fill the placeholders in order: the two 0s of SHORTAGE in the select
			// list, the user for SYSTEMUSER_ID, the two 0s of SHORTAGE in the where clause, and
			// the 0 it must exceed. The criteria therefore start at parameter 7. For example, 10
			// reserved, 2 in stock, 3 and 0 ordered, 1 in STOCKQUANTITY and 2 already
			// requisitioned give 10 - 2 - 3 - 0 - 1 - 2 = 2, so a requisition for 2 is inserted.
			Object[] values = { 0, 0, getSysUserID(), 0, 0, 0 };
			// The criteria are applied inside a subquery on STOCKDEFINITIONPERITEM alone, so their
			// column names need no alias.
			stmt = prepare("insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QUANTITY,"
					+ " SUPPLIER_ID, SYSTEMUSER_ID, TIMESTAMP) select PURCHASEREQUISITION_SEQ.nextval, SDI.STOCKDEFINITIONPERITEM_ID, SRG.QUALITYGRADE_ID, " + SHORTAGE
					+ ", SDI.DEFAULTSUPPLIER_ID, ?, CURRENT_TIMESTAMP from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
					+ " and " + SHORTAGE + " > ?" + (where == null ? "" : " and SDI.STOCKDEFINITIONPERITEM_ID in (select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where " + where + ")"),
					values);
			if (where != null) {
				doBindVariables(values.length + 1, stmt, sc);
			}
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On an SQL error the handler is called and, if it returns, no requisition counts as
			// made.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The requisitions not on a purchase order yet are to be bought from the supplier (its supplier product unknown). */
	public void selectSupplier(List<PurchaseRequisition> purchaseRequisitions, long supplierID) throws ServerArchipelException {
		// One update per requisition. The supplier product size is cleared because it fixes its
		// own supplier and would no longer match the new one.
		for (PurchaseRequisition purchaseRequisition : purchaseRequisitions) {
			update("update PURCHASEREQUISITION set SUPPLIER_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = null where PURCHASEREQUISITION_ID = ?" + OPEN, supplierID, purchaseRequisition.getID());
		}
	}

	/** The requisition, not on a purchase order yet, is to be bought as the supplier product size, from its supplier. */
	public void selectSupplierProductSize(long purchaseRequisitionID, long aggSupplierProductSizeID) throws ServerArchipelException {
		// The size ID is bound twice, once as the value and once to look up its supplier, so the
		// two columns always agree.
		update("update PURCHASEREQUISITION set AGGSUPPLIERPRODUCTSIZE_ID = ?, SUPPLIER_ID = (select ASP.SUPPLIER_ID from AGGSUPPLIERPRODUCT ASP, AGGSUPPLIERPRODUCTSIZE ASPS"
				+ " where ASPS.AGGSUPPLIERPRODUCTSIZE_ID = ? and ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID) where PURCHASEREQUISITION_ID = ?" + OPEN,
				aggSupplierProductSizeID, aggSupplierProductSizeID, purchaseRequisitionID);
	}

	/**
	 * Puts each requisition not on a purchase order yet on the newest new purchase order (status PO 10) of its stock
	 * room, its quantity added to the order's line of its product, size and grade (a new line without one), and counts it
	 * as ordered; answers the number put on one (a stock room without a new order keeps its requisitions).
	 */
	public int linkToReplenishmentPurchaseOrder(List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		int linked = 0;
		for (PurchaseRequisition purchaseRequisition : purchaseRequisitions) {
			// Yields -1 when the stock room has no order in status PO 10, and also when the
			// requisition is already on an order; such requisitions are skipped and not counted.
			long purchaseOrderID = selectLong("select max(POH.PURCHASEORDERHEADER_ID) from PURCHASEORDERHEADER POH, PURCHASEREQUISITION PR, STOCKDEFINITIONPERITEM SDI, STATUS S"
					+ " where PR.PURCHASEREQUISITION_ID = ? and PR.PURCHASEORDERHEADER_ID is null and SDI.STOCKDEFINITIONPERITEM_ID = PR.STOCKDEFINITIONPERITEM_ID"
					+ " and POH.STOCKROOM_ID = SDI.STOCKROOM_ID and S.STATUS_ID = POH.STATUS_ID and S.STATUSTYPE = ? and S.CODE = ?", -1L, purchaseRequisition.getID(), "PO", "10");
			if (purchaseOrderID != -1L) {
				putOnPurchaseOrder(purchaseRequisition.getID(), purchaseOrderID);
				linked++;
			}
		}
		return linked;
	}

	/**
	 * A new purchase order of the supplier (status PO 10, in its currency, else in that of the stock room's plant's country;
	 * not received yet: its first receiving date is the maximum date) for each stock room and supplier of the
	 * requisitions not on one yet, with a line for each; answers the orders made.
	 */
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrders(List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		// One order per stock room and supplier, keyed by "stockRoomID;supplierID"; the linked map
		// answers the orders in the order they were made. For example, requisitions for rooms 5, 5
		// and 7, all from supplier 9, give two orders.
		Map<String, PurchaseOrderHeader> orders = new LinkedHashMap<String, PurchaseOrderHeader>();
		try {
			for (PurchaseRequisition purchaseRequisition : purchaseRequisitions) {
				ArrayList<Object[]> stockRoomAndSupplier = queryRows("select SDI.STOCKROOM_ID, PR.SUPPLIER_ID from PURCHASEREQUISITION PR, STOCKDEFINITIONPERITEM SDI"
						+ " where PR.PURCHASEREQUISITION_ID = ? and SDI.STOCKDEFINITIONPERITEM_ID = PR.STOCKDEFINITIONPERITEM_ID" + OPEN, purchaseRequisition.getID());
				// No row means the requisition is already on an order or no longer exists, so it
				// is skipped.
				if (stockRoomAndSupplier.isEmpty()) {
					continue;
				}
				Object stockRoomID = stockRoomAndSupplier.get(0)[0];
				Object supplierID = stockRoomAndSupplier.get(0)[1];
				String key = stockRoomID + ";" + supplierID;
				PurchaseOrderHeader order = orders.get(key);
				if (order == null) {
					order = new PurchaseOrderHeader(getTableNextID("PURCHASEORDERHEADER"));
					// The order number is one above the highest existing purchase order number,
					// and 1 for the very first order. The status is looked up by type and code
					// rather than by ID. The stock room's plant is its own, or else that of the
					// business unit that manages it.
					update("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STATUS_ID, STOCKROOM_ID, CURRENCY_ID, FIRSTRECEIVINGDATE, SUPPLIER_ID,"
							+ " SYSTEMUSER_ID, TIMESTAMP) values (?, (select coalesce(max(PURCHASEORDERNUMBER), ?) + ? from PURCHASEORDERHEADER), (select STATUS_ID from STATUS where STATUSTYPE = ?"
							+ " and CODE = ?), ?, coalesce((select CURRENCY_ID from SUPPLIER where SUPPLIER_ID = ?), (select C.DEFAULTCURRENCY_ID from STOCKROOM SR"
							+ " left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID join PLANT P on P.PLANT_ID = coalesce(SR.PLANT_ID, BU.PLANT_ID)"
							+ " join COUNTRY C on C.COUNTRY_ID = P.COUNTRY_ID where SR.STOCKROOM_ID = ?)), ?, (select SUPPLIER_ID from SUPPLIER where SUPPLIER_ID = ?), ?, CURRENT_TIMESTAMP)", order.getID(),
							0, 1, "PO", "10", stockRoomID, supplierID, stockRoomID, ABSUtil.getABSMaxDate(), supplierID, getSysUserID());
					orders.put(key, order);
				}
				putOnPurchaseOrder(purchaseRequisition.getID(), order.getID());
			}
		} catch (SQLException e) {
			// An error stops the loop; if the handler returns, the orders made until then are
			// answered.
			ExceptionHandlerServer.handle(e);
		}
		return new ArrayList<PurchaseOrderHeader>(orders.values());
	}

	/** The requisition's quantity goes onto the order's line of its product, size and grade (a new one without it) and counts as ordered. */
	private void putOnPurchaseOrder(long purchaseRequisitionID, long purchaseOrderID) throws ServerArchipelException {
		String ofRequisition = " from PURCHASEREQUISITION PR, STOCKDEFINITIONPERITEM SDI where PR.PURCHASEREQUISITION_ID = ? and SDI.STOCKDEFINITIONPERITEM_ID = PR.STOCKDEFINITIONPERITEM_ID";
		String sameLine = " PURCHASEORDERHEADER_ID = ? and (PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID) = (select SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, PR.QUALITYGRADE_ID" + ofRequisition + ")";
		try {
			// An existing line with the same product, size and requested grade grows by the
			// requisition's quantity. A new line is inserted only when this update touches no row,
			// so requisitions never put two such lines on one order. The parameters are
			// requisition, order, requisition.
			if (update("update PURCHASEORDERLINE set QUANTITYORDERED = QUANTITYORDERED + (select PR.QUANTITY" + ofRequisition + ") where" + sameLine,
					purchaseRequisitionID, purchaseOrderID, purchaseRequisitionID) == 0) {
				update("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, SYSTEMUSER_ID,"
						+ " TIMESTAMP) select ?, ?, SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, PR.QUALITYGRADE_ID, PR.QUANTITY, ?, CURRENT_TIMESTAMP" + ofRequisition,
						getTableNextID("PURCHASEORDERLINE"), purchaseOrderID, getSysUserID(), purchaseRequisitionID);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The grade's ordered quantity rises by the requisition's quantity while the next
		// statement takes the requisition out of the open ones, so SHORTAGE for that grade stays
		// the same. For example, a requisition of 5 removes 5 from the open sum and adds 5 to
		// QTYNONUNIQUEORDERED.
		update("update STOCKRESERVATIONPERGRADE SRG set QTYNONUNIQUEORDERED = QTYNONUNIQUEORDERED + (select PR.QUANTITY from PURCHASEREQUISITION PR where PR.PURCHASEREQUISITION_ID = ?)"
				+ " where (STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) = (select STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?)",
				purchaseRequisitionID, purchaseRequisitionID);
		// Linked last; from here on, OPEN excludes this requisition from every other step.
		update("update PURCHASEREQUISITION set PURCHASEORDERHEADER_ID = ? where PURCHASEREQUISITION_ID = ?", purchaseOrderID, purchaseRequisitionID);
	}

	/**
	 * What the lines of the purchase order order beyond its requisitions (of their product, size and grade) is counted
	 * as ordered for the grade of its stock room's stock definition as well, as replenishment of the stock.
	 */
	public void putDifferenceOnReplenishment(long purchaseOrderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each line is matched to its stock room's stock definition and grade row; a line
			// without one is not selected.
			stmt = prepare("select SRG.STOCKRESERVATIONPERGRADE_ID, POL.QUANTITYORDERED, (select sum(PR.QUANTITY) from PURCHASEREQUISITION PR, STOCKDEFINITIONPERITEM PS"
					+ " where PR.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID and PS.STOCKDEFINITIONPERITEM_ID = PR.STOCKDEFINITIONPERITEM_ID and PS.PRODUCT_ID = POL.PRODUCT_ID"
					+ " and PS.SIZEDEFINITION_ID = POL.SIZEDEFINITION_ID and PR.QUALITYGRADE_ID = POL.REQUESTEDGRADE_ID) from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL,"
					+ " STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG where POH.PURCHASEORDERHEADER_ID = ? and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID"
					+ " and SDI.STOCKROOM_ID = POH.STOCKROOM_ID and SDI.PRODUCT_ID = POL.PRODUCT_ID and SDI.SIZEDEFINITION_ID = POL.SIZEDEFINITION_ID"
					+ " and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SRG.QUALITYGRADE_ID = POL.REQUESTEDGRADE_ID", purchaseOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A line with no requisitions has a NULL sum, which getInt reads as 0, so its
				// whole quantity counts. For example, 12 ordered with 8 requisitioned adds 4;
				// ordering fewer than were requisitioned adds nothing. Each call adds again, so a
				// second call on the same order counts the difference twice.
				int beyondRequisitions = rs.getInt(2) - rs.getInt(3);
				if (beyondRequisitions > 0) {
					update("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUEORDERED = QTYNONUNIQUEORDERED + ? where STOCKRESERVATIONPERGRADE_ID = ?", beyondRequisitions, rs.getLong(1));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
