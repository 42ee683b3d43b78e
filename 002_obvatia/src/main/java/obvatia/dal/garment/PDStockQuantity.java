/*
 * Persists stock quantities through the PDTable hooks: the unique, modified unique and non-unique
 * pieces of one grade reservation on one stock room location. It also answers the stock sums built
 * on them. Several queries join STOCKQUANTITY to STOCKRESERVATIONPERGRADE and
 * STOCKDEFINITIONPERITEM. The private helper reservation builds that join's condition and hands
 * the value list to idCondition for the customer, so callers put their fixed values in first, in
 * mark order. availableQuantity is built on reservation, and the write methods change QTYNONUNIQUE
 * with direct updates that also stamp the system user and time.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/** The quantities of a grade reservation on a stock room location (STOCKQUANTITY): unique items, unique items with modifications, non-unique items. */
@Repository
public class PDStockQuantity extends PDTable<StockQuantity> implements IPDStockQuantity {

	public PDStockQuantity() {
		// After the id, this is the column order in which readColumns reads and bindColumns binds.
		super("STOCKQUANTITY", "STOCKQUANTITY_ID", "STOCKRESERVATIONPERGRADE_ID", "STOCKROOMLOCATION_ID", "QTYUNIQUE", "QTYUNIQUEWITHMODIFICATIONS", "QTYNONUNIQUE");
	}

	@Override
	protected StockQuantity newRow(long id) {
		return new StockQuantity(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockQuantity po) throws SQLException {
		// The reservation is always set; the location becomes null when its column is NULL.
		po.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
		long locationID = rs.getLong(index++);
		po.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(locationID));
		po.setQtyUnique(rs.getInt(index++));
		po.setQtyUniqueWithModifications(rs.getInt(index++));
		po.setQtyNonUnique(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockQuantity po) throws SQLException {
		// The reservation is bound through its getter without a check, so it must be set before a
		// store.
		stmt.setLong(index++, po.getStockReservationPerGrade().getID());
		setID(stmt, index++, po.getStockRoomLocation());
		stmt.setInt(index++, po.getQtyUnique());
		stmt.setInt(index++, po.getQtyUniqueWithModifications());
		stmt.setInt(index++, po.getQtyNonUnique());
		return index;
	}

	@Override
	protected long newID(StockQuantity po) throws SQLException {
		// A positive id on the object is kept; otherwise the inherited newID hands one out.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/**
	 * Books a count: the non-unique quantity on the location becomes the counted one. Answers the difference
	 * (counted minus what was booked before).
	 */
	@Override
	public Object correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException {
		// A fresh object is loaded from the row, so only the non-unique quantity changes and the
		// other quantities on the object passed in are never written. Booked 7 and counted 5
		// stores 5 and answers -2.
		StockQuantity booked = new StockQuantity(stockQuantity.getID());
		loadInfo(booked);
		int before = booked.getQtyNonUnique();
		booked.setQtyNonUnique(stockQuantity.getQtyNonUnique());
		store(booked);
		return Integer.valueOf(stockQuantity.getQtyNonUnique() - before);
	}

	/** The stock quantities that meet the criteria. */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** Whether the reservation of the stock quantity has another one. */
	@Override
	public boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException {
		// The stock quantity itself is excluded by its id, so a reservation with only this row
		// answers false.
		return selectLong("select count(*) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKQUANTITY_ID <> ?", 0L,
				stockQuantity.getStockReservationPerGrade().getID(), stockQuantity.getID()) > 0;
	}

	/** The pieces on the location, of the stock quantities that hold more than the value. */
	@Override
	public int getAllStockQuantityPerLocation(long stockRoomLocationID, int value) throws ServerArchipelException {
		// The filter and the sum use the same per-row total; with value 0, empty rows are left
		// out. The long sum is narrowed to int.
		return (int) selectLong("select sum(QTYUNIQUE + QTYUNIQUEWITHMODIFICATIONS + QTYNONUNIQUE) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?"
				+ " and QTYUNIQUE + QTYUNIQUEWITHMODIFICATIONS + QTYNONUNIQUE > ?", 0L, stockRoomLocationID, value);
	}

	/** The quantity in stock of the owner's product, size and grade in the stock room (see availableQuantity). */
	@Override
	public int getAvailableStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException {
		// The owned flag becomes "Y" or "N", and the values follow the marks of reservation: stock
		// room, product, size, grade, owned flag.
		return availableQuantity(qtyWithModifications, subtractReserved, relatedCustomerID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned ? "Y" : "N");
	}

	/** As getAvailableStockQuantity; NoDataFoundException when the stock room has no reservation of the owner's product, size and grade. */
	@Override
	public int getAvailableStockQuantityIfExists(long mainStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean includeModifications, boolean subtractReserved) throws ServerArchipelException {
		// The count gets a list of its own because reservation adds to the list it is given;
		// availableQuantity then builds another.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(mainStockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned ? "Y" : "N"));
		String reservation = reservation(relatedCustomerID, values);
		// Zero matching reservations raises NoDataFoundException instead of answering 0.
		if (selectLong("select count(*)" + reservation, 0L, values.toArray()) == 0) {
			throw new NoDataFoundException("");
		}
		return availableQuantity(includeModifications, subtractReserved, relatedCustomerID, mainStockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned ? "Y" : "N");
	}

	/**
	 * The lines of the check-in monitor: each purchase order line whose items were checked in on the stock room's
	 * check-in location, with its grade reservation and what of it still lies there; the lines put away completely
	 * only when asked.
	 */
	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException {
		ArrayList<DTOCheckinMonitor> lines = new ArrayList<DTOCheckinMonitor>();
		// The third column sums what the reservation still holds on that same check-in location.
		// It is NULL when the location has no stock quantity row for it.
		for (Object[] row : queryRows("select POST.PURCHASEORDERLINE_ID, ST.STOCKRESERVATIONPERGRADE_ID, (select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS"
				+ " + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = ST.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = ST.STOCKROOMLOCATION_ID)"
				+ " from PURCHASEORDERSTOCKTRANSACTION POST, STOCKTRANSACTION ST, STOCKROOMLOCATION L where ST.STOCKTRANSACTION_ID = POST.STOCKTRANSACTION_ID"
				+ " and L.STOCKROOMLOCATION_ID = ST.STOCKROOMLOCATION_ID and L.STOCKROOM_ID = ? and ST.STOCKROOMLOCATION_ID = ?"
				+ " group by POST.PURCHASEORDERLINE_ID, ST.STOCKRESERVATIONPERGRADE_ID, ST.STOCKROOMLOCATION_ID order by POST.PURCHASEORDERLINE_ID", stockroomID, stockroomLocationID)) {
			// A NULL sum counts as 0. A line with 0 left is put away completely and is listed only
			// when showCompletedLines is set. A line with 3 left is always listed, with 3 as its
			// checked-in quantity.
			int onLocation = row[2] == null ? 0 : ((Number) row[2]).intValue();
			if (onLocation > 0 || showCompletedLines) {
				DTOCheckinMonitor line = new DTOCheckinMonitor();
				line.setPurchaseOrderLineID(((Number) row[0]).longValue());
				line.setStockReservationPerGradeID(((Number) row[1]).longValue());
				line.setQuantityCheckedIn(onLocation);
				lines.add(line);
			}
		}
		return lines;
	}

	/** The stock quantities that meet the criteria, to be counted and corrected. */
	@Override
	public ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The pieces on the location of the owner's product, size and grade. */
	@Override
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException {
		// Values follow the mark order: location, product, size, grade, owned flag. The customer
		// clause comes last from idCondition, with -1 as the no-customer value.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomLocationID, productID, sizeID, qualityGradeID, customerOwned ? "Y" : "N"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		return (int) selectLong("select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SQ.STOCKROOMLOCATION_ID = ?"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ? and SDI.CUSTOMEROWNED = ? and " + ofCustomer, 0L, values.toArray());
	}

	/** The sum of the column over the rows of the table that meet the criteria. */
	@Override
	public double getSumAmount(String column, String table, SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select sum(" + column + ") from " + table + (where == null ? "" : " where " + where));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// A sum over no rows is NULL, which getDouble reads as 0. An SQLException goes to
			// ExceptionHandlerServer, and 0 is answered if that returns.
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The goods of a work order (of a packing note when asked) whose stop moved to a route of another truck: what its lines
	 * hold (filled, of a work order line; to be delivered, of a packing note line) moves, non-unique, from the stock room
	 * location of the source truck to that of the target truck, reservation by reservation, as far as the source holds it.
	 */
	@Override
	public void processWorkOrderToMove(long woID, int origin, long sourceStockroomLocation, long targetStockroomLocation, boolean packingNote, Date destinationDate) throws ServerArchipelException {
		// The packing note query selects NULL for size and grade, so for packing notes only the
		// product narrows the source stock.
		ArrayList<Object[]> lines = queryRows(packingNote ? "select PRODUCT_ID, null, null, TOBEDELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = ?"
				: "select PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYFILLED from WORKORDERLINE where WORKORDER_ID = ?", woID);
		for (Object[] line : lines) {
			long toMove = line[3] == null ? 0 : ((Number) line[3]).longValue();
			// The values start with the location, 0 for the QTYNONUNIQUE > ? test and the product.
			// The size clause is built before the grade clause, the same order they take in the
			// query.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(sourceStockroomLocation, 0, line[0]));
			ArrayList<Object[]> onSource = queryRows("select SQ.STOCKQUANTITY_ID, SQ.STOCKRESERVATIONPERGRADE_ID, SQ.QTYNONUNIQUE from STOCKQUANTITY SQ"
					+ " join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM SDI"
					+ " on SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID where SQ.STOCKROOMLOCATION_ID = ? and SQ.QTYNONUNIQUE > ? and SDI.PRODUCT_ID = ?"
					+ onlyIf(line[1] != null, " and SDI.SIZEDEFINITION_ID = ?", values, line[1]) + onlyIf(line[2] != null, " and SRG.QUALITYGRADE_ID = ?", values, line[2])
					+ " order by SQ.STOCKQUANTITY_ID", values.toArray());
			// Source rows are drawn in id order until the line's quantity is used up or the rows
			// run out. Moving 10 over rows holding 4 and 8 takes 4 from the first and 6 from the
			// second, leaving 2 there. Whatever the source lacks stays unmoved.
			for (int i = 0; i < onSource.size() && toMove > 0; i++) {
				Object[] source = onSource.get(i);
				long moved = Math.min(toMove, ((Number) source[2]).longValue());
				Timestamp now = new Timestamp(System.currentTimeMillis());
				// The source row is lowered by the amount moved, then the target row of the same
				// reservation is raised by it. Both get the same user and time.
				update("update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE - ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?", moved, getSysUserID(), now, source[0]);
				if (update("update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
						moved, getSysUserID(), now, source[1], targetStockroomLocation) == 0) {
					// When the target location has no row for the reservation yet, one is inserted
					// with an id from STOCKQUANTITY_SEQ, with only the non-unique quantity set.
					update("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, SYSTEMUSER_ID, TIMESTAMP)"
							+ " values (STOCKQUANTITY_SEQ.nextval, ?, ?, ?, ?, ?)", source[1], targetStockroomLocation, moved, getSysUserID(), now);
				}
				toMove -= moved;
			}
		}
	}

	/** Removes the reservation's stock quantity on the location. */
	@Override
	public void removeStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException {
		update("delete from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?", stockReservationPerGradeID, stockRoomLocationID);
	}

	/** The non-unique quantity of the reservation's stock quantities becomes the quantity. */
	@Override
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int qty) throws ServerArchipelException {
		// Every stock quantity of the reservation, on all its locations, gets the same non-unique
		// quantity, not a share of it.
		update("update STOCKQUANTITY set QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?", qty, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), stockReservationPerGradeID);
	}

	/** Adds the difference to the non-unique quantity of the stock quantity. */
	@Override
	public void updateStockDifference(StockQuantity stockQuantity, long diff) throws ServerArchipelException {
		// The difference is added in SQL, so a negative one lowers the quantity. The object's own
		// quantity field is left unchanged.
		update("update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?", diff, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), stockQuantity.getID());
	}
	/**
	 * The stock definitions of the customer (-1: none) as owner of a product and size in a stock room, with their
	 * reservation of the quality grade (SRG); the values already hold stock room, product, size, grade and customer
	 * owned, the customer's id is added to them.
	 */
	private static String reservation(long customerID, List<Object> values) {
		// Its marks come in this order: stock room, product, size, grade, owned flag, then
		// whatever idCondition needs for the customer, with -1 as no customer.
		return " from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ? and SDI.CUSTOMEROWNED = ? and "
				+ idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
	}

	/** The criteria name their properties by the column; the stock reservation per grade by its id column. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property name passes through unchanged, so it must already be a column name.
		return "stockReservationPerGrade".equals(property) ? "STOCKRESERVATIONPERGRADE_ID" : property;
	}

	/**
	 * The quantity of the reservations: the non-unique one kept on the reservation and the pieces on its locations (the
	 * unique ones with modifications only when asked), less what is reserved when asked; the values those of reservation.
	 */
	private int availableQuantity(boolean qtyWithModifications, boolean subtractReserved, long customerID, Object... values) throws ServerArchipelException {
		// The leading 0 fills the coalesce mark, which stands in the select before the marks of
		// reservation. Each reservation row adds QTYNONUNIQUE, less QTYNONUNIQUERESERVED when
		// asked, plus the sum of its stock quantities, or 0 when it has none. For example,
		// non-unique 10, reserved 3 and stock quantities of 2 and 5 pieces give 10 - 3 + 7 = 14.
		ArrayList<Object> all = new ArrayList<Object>();
		all.add(0);
		all.addAll(Arrays.asList(values));
		String reservation = reservation(customerID, all);
		return (int) selectLong("select sum(SRG.QTYNONUNIQUE" + (subtractReserved ? " - SRG.QTYNONUNIQUERESERVED" : "")
				+ " + coalesce((select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE" + (qtyWithModifications ? " + SQ.QTYUNIQUEWITHMODIFICATIONS" : "")
				+ ") from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), ?))" + reservation, 0L, all.toArray());
	}
}
