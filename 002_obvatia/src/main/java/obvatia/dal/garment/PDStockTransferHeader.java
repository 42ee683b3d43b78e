/*
 * Maps STOCKTRANSFERHEADER rows and looks headers up by the work order they deliver or by an open
 * reference number for a receiving stock room. selectHeader feeds every lookup and returns the
 * lowest-ID match. selectOneColumnGeneric runs free SQL with optional criteria merged into its
 * where clause, which the work order number query relies on. updateQuantityReceivedForSDOPush
 * closes a header by reading the state of its lines, so the line quantities must be stored before
 * it is called.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The headers of internal stock transfers (STOCKTRANSFERHEADER): the reference number, the stock rooms
 * it goes from and to, the work order it delivers and whether it has been accepted in full.
 */
@Repository
public class PDStockTransferHeader extends PDTable<StockTransferHeader> implements IPDStockTransferHeader {

	public PDStockTransferHeader() {
		super("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", "REFERENCENR", "SOURCESTOCKROOM_ID", "TOSTOCKROOM_ID", "STOCKDELIVERYWORKORDER_ID",
				"ACCEPTED");
	}

	@Override
	protected StockTransferHeader newRow(long id) {
		return new StockTransferHeader(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockTransferHeader po) throws SQLException {
		po.setReferenceNr(rs.getLong(index++));
		long id = rs.getLong(index++);
		// getLong gives 0 for NULL, so wasNull decides between a missing stock room or work order,
		// which becomes null, and a real ID.
		po.setFromStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(index++);
		po.setToStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(index++);
		po.setStockDeliveryWorkOrder(rs.wasNull() ? null : new WorkOrder(id));
		// Only Y counts as accepted; NULL or any other text reads as not accepted.
		po.setAccepted("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockTransferHeader po) throws SQLException {
		stmt.setLong(index++, po.getReferenceNr());
		setID(stmt, index++, po.getFromStockRoom());
		setID(stmt, index++, po.getToStockRoom());
		setID(stmt, index++, po.getStockDeliveryWorkOrder());
		stmt.setString(index++, po.isAccepted() ? "Y" : "N");
		return index;
	}

	@Override
	protected long newID(StockTransferHeader po) throws SQLException {
		// An ID set above zero by the caller is kept; otherwise the base class supplies one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/**
	 * Writes a typed NUMERIC NULL for a missing link, otherwise the ID of the object, which must
	 * be a PersistentObject or the cast fails.
	 */
	private static void setID(PreparedStatement stmt, int index, Object po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, ((PersistentObject) po).getID());
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockTransferHeader.getCollection");
	}

	/** The first header that the query with one long parameter finds; null when there is none. */
	private StockTransferHeader selectHeader(String where, Object... values) throws ServerArchipelException {
		// No extra criteria are passed and the rows are ordered by ID, so when several headers
		// match, the one with the lowest ID is taken.
		ArrayList<StockTransferHeader> headers = selectRows(where, null, " order by STOCKTRANSFERHEADER_ID", values);
		return headers.isEmpty() ? null : headers.get(0);
	}

	/** The transfer that delivers the work order. */
	@Override
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException {
		return selectHeader("STOCKDELIVERYWORKORDER_ID = ?", workOrderID);
	}

	/** The open (not yet accepted) transfer with this reference number to the stock room; null when there is none. */
	@Override
	public StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException {
		// Only headers still marked N match; once updateQuantityReceivedForSDOPush has set
		// ACCEPTED to Y, the reference number is no longer found.
		return selectHeader("REFERENCENR = ? and TOSTOCKROOM_ID = ? and ACCEPTED = ?", referenceNr, stockRoomID, "N");
	}

	@Override
	public Object getWONumberFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STH.STOCKTRANSFERHEADER_ID", SelectionCriteria.EQUAL, stockTransferHeaderID, SelectionCriteria.AND);
		// The join already has a where clause, so the header condition is appended with and; null
		// comes back when the header delivers no work order.
		return selectOneColumnGeneric("select WO.WORKORDERNUMBER from STOCKTRANSFERHEADER STH, WORKORDER WO where WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID", sc);
	}

	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		return selectOneColumnGeneric(sql, null);
	}

	/** The first column of the first row of the query, with the conditions added to its where clause. */
	@Override
	public Object selectOneColumnGeneric(String sql, SelectionCriteria sc) throws ServerArchipelException {
		// The criteria are joined with and when the lowercased SQL already contains the word where
		// between spaces, otherwise they start a where clause; no criteria leave the SQL
		// untouched.
		String where = getSQLWhere(sc);
		if (where != null) {
			sql += (sql.toLowerCase().contains(" where ") ? " and " : " where ") + where;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Values are bound only when criteria added placeholders; a query without criteria
			// runs as given.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			// Any failure goes to the handler, and null is returned if it returns.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Marks the transfer accepted once none of its lines has a quantity left to receive. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException {
		// The header ID is bound twice, for the header and for its lines. A line keeps the header
		// open while accepted plus rejected is below shipped, e.g. shipped 10, accepted 6,
		// rejected 3; a header with no lines is accepted at once.
		update("update STOCKTRANSFERHEADER set ACCEPTED = ? where STOCKTRANSFERHEADER_ID = ?"
				+ " and not exists (select 1 from STOCKTRANSFERLINE STL where STL.STOCKTRANSFERHEADER_ID = ? and STL.QTYACCEPTED + STL.QTYREJECTED < STL.QTYSHIPPED)",
				"Y", stockTransferHeaderID, stockTransferHeaderID);
	}
}
