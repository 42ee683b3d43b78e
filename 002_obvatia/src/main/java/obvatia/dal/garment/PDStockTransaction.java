/*
 * Maps STOCKTRANSACTION rows to StockTransaction objects and back, and adds queries for inquiry,
 * an update of a booking's type and link, the link of a booking to a work order line, and a
 * semicolon-separated export per plant. readColumns and bindColumns walk the data columns in the
 * order the constructor lists them, sharing one running index with the base class, so a column
 * added to the list needs a matching read and bind at the same position. The export runs its own
 * statement on the current Transaction's connection and closes it itself.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The bookings on stock (STOCKTRANSACTION), each linked to a purchase order or work order number by the kind of link. */
@Repository
public class PDStockTransaction extends PDTable<StockTransaction> implements IPDStockTransaction {

	public PDStockTransaction() {
		// The order of these names is the order in which readColumns reads and bindColumns binds;
		// STOCKTRANSACTION_ID is the key and is not part of that walk.
		super("STOCKTRANSACTION", "STOCKTRANSACTION_ID", "STOCKRESERVATIONPERGRADE_ID", "REASONCODE_ID", "QUANTITY", "UNIQUEITEMS", "TRANSACTIONTYPE",
				"STOCKROOMLOCATION_ID", "TRANSACTIONDATE", "LINKNUMBER", "LINKKIND", "UNIQUEITEM_ID", "CALCULATIONPRICE", "FROMSTOCKROOMLOCATION_ID",
				"AGEINWEEKS", "NOOFWASHES", "FROMQUALITYGRADE_ID", "QUANTITYBEFORE", "QUANTITYAFTER", "REMARK");
	}

	@Override
	protected StockTransaction newRow(long id) {
		return new StockTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockTransaction po) throws SQLException {
		long stockReservationPerGradeID = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing reservation, which becomes
		// null, apart from a real ID; the same test guards the reason code, location and
		// from-grade below.
		po.setStockReservationPerGrade(rs.wasNull() ? null : new StockReservationPerGrade(stockReservationPerGradeID));
		long reasonCodeID = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		po.setQuantity(rs.getInt(index++));
		// Only the exact string Y reads as true; N, NULL or anything else reads as false, and
		// bindColumns writes back Y or N.
		po.setUnique("Y".equals(rs.getString(index++)));
		po.setTransactionType(rs.getLong(index++));
		long stockRoomLocationID = rs.getLong(index++);
		po.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		po.setTransactionDate(rs.getDate(index++));
		// These numeric columns have no NULL check, so a NULL link number, unique item,
		// from-location or count reads as 0.
		po.setLinkNumber(rs.getLong(index++));
		po.setLinkKind(rs.getInt(index++));
		po.setUniqueItemID(rs.getLong(index++));
		po.setCalculationPrice(rs.getDouble(index++));
		po.setFromStockRoomLocationID(rs.getLong(index++));
		po.setAgeInWeeks(rs.getInt(index++));
		po.setNoOfWashes(rs.getInt(index++));
		long fromQualityGradeID = rs.getLong(index++);
		po.setFromQualityGrade(rs.wasNull() ? null : new QualityGrade(fromQualityGradeID));
		po.setQuantityBefore(rs.getInt(index++));
		po.setQuantityAfter(rs.getInt(index++));
		po.setRemark(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockTransaction po) throws SQLException {
		setID(stmt, index++, po.getStockReservationPerGrade());
		setID(stmt, index++, po.getReasonCode());
		stmt.setInt(index++, po.getQuantity());
		stmt.setString(index++, po.isUnique() ? "Y" : "N");
		stmt.setLong(index++, po.getTransactionType());
		setID(stmt, index++, po.getStockRoomLocation());
		stmt.setDate(index++, po.getTransactionDate());
		stmt.setLong(index++, po.getLinkNumber());
		stmt.setInt(index++, po.getLinkKind());
		stmt.setLong(index++, po.getUniqueItemID());
		stmt.setDouble(index++, po.getCalculationPrice());
		stmt.setLong(index++, po.getFromStockRoomLocationID());
		stmt.setInt(index++, po.getAgeInWeeks());
		stmt.setInt(index++, po.getNoOfWashes());
		setID(stmt, index++, po.getFromQualityGrade());
		stmt.setInt(index++, po.getQuantityBefore());
		stmt.setInt(index++, po.getQuantityAfter());
		stmt.setString(index++, po.getRemark());
		return index;
	}

	@Override
	protected long newID(StockTransaction po) throws SQLException {
		// A booking whose ID is already above zero is inserted under that ID; an ID of zero or
		// less makes the base class supply a new one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** Sets the transaction type of a booking and what it is linked to: the number and the kind of link. */
	@Override
	public Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, long linkNumber, int linkKind) throws ServerArchipelException {
		// Both the booking ID and its reservation-per-grade ID must match, so a booking under
		// another reservation is left untouched; the int that update returns is boxed as an
		// Integer.
		return Integer.valueOf(update("update STOCKTRANSACTION set TRANSACTIONTYPE = ?, LINKNUMBER = ?, LINKKIND = ? where STOCKTRANSACTION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?",
				transactionType, linkNumber, linkKind, stockTransactionID, stockResPerGradeID));
	}

	@Override
	public Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, Object linkNumber, int linkKind) throws ServerArchipelException {
		// A null link number is stored as -999; any other value must be a Number, whose long value
		// is used, e.g. Integer 42 becomes 42L.
		return updateStockTransaction(stockTransactionID, transactionType, stockResPerGradeID, linkNumber == null ? -999L : ((Number) linkNumber).longValue(), linkKind);
	}

	/** The stock transactions that meet the criteria, the latest first. */
	@Override
	public ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException {
		// Runs the base query with the criteria; bookings on the same date are ordered by the
		// higher ID first.
		return selectObjects(select, sc, "TRANSACTIONDATE desc, STOCKTRANSACTION_ID desc", rs -> readRow(rs));
	}

	/** The stock transaction; null when there is none. */
	@Override
	public StockTransaction getStockTransactionForInquiryStock(long stockTransactionId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Looks the booking up through getCollection with one equality condition on its key, so
		// only the first element can matter.
		sc.addCondition("STOCKTRANSACTION_ID", SelectionCriteria.EQUAL, Long.valueOf(stockTransactionId), SelectionCriteria.AND);
		ArrayList<StockTransaction> transactions = getCollection(sc);
		return transactions.isEmpty() ? null : transactions.get(0);
	}

	/** Links the stock booking to the work order line it delivered the quantity for (WORKORDERSTOCKTRANSACTION). */
	@Override
	public void createWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, int quantity) throws ServerArchipelException {
		try {
			// The new row's ID comes from getTableNextID for WORKORDERSTOCKTRANSACTION and is
			// stamped with the current system user and time; a failure in getting the ID or in the
			// insert goes to the exception handler.
			update("insert into WORKORDERSTOCKTRANSACTION (WORKORDERSTOCKTRANSACTION_ID, STOCKTRANSACTION_ID, WORKORDERLINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (?, ?, ?, ?, ?, ?)", getTableNextID("WORKORDERSTOCKTRANSACTION"), stockTransactionID, workOrderLineID, quantity, getSysUserID(),
					new Timestamp(System.currentTimeMillis()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The bookings of the days from fromDate to toDate in the plant's stock rooms (its own or its business units'),
	 * one line each: id;date;stock room code;product code;size code;grade code;transaction type;quantity;link number.
	 */
	@Override
	public List<String> getLinesForExport(long plantID, Date fromDate, Date toDate) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Inner joins keep only bookings with a reservation per grade, a stock definition per
			// item and a stock room; product, size and grade are left joins and may be missing.
			// BETWEEN includes both dates.
			stmt = Transaction.getConnection().prepareStatement("select st.STOCKTRANSACTION_ID, st.TRANSACTIONDATE, s.CODE, p.CODE, sd.CODE, qg.CODE, st.TRANSACTIONTYPE,"
					+ " st.QUANTITY, st.LINKNUMBER from STOCKTRANSACTION st join STOCKRESERVATIONPERGRADE srg on srg.STOCKRESERVATIONPERGRADE_ID = st.STOCKRESERVATIONPERGRADE_ID"
					+ " join STOCKDEFINITIONPERITEM sdi on sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID join STOCKROOM s on s.STOCKROOM_ID = sdi.STOCKROOM_ID"
					+ " left join PRODUCT p on p.PRODUCT_ID = sdi.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = sdi.SIZEDEFINITION_ID"
					+ " left join QUALITYGRADE qg on qg.QUALITYGRADE_ID = srg.QUALITYGRADE_ID"
					+ " where st.TRANSACTIONDATE between ? and ? and (s.PLANT_ID = ? or s.MANAGEDBYBU_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?))"
					+ " order by st.STOCKTRANSACTION_ID");
			// The plant ID is bound twice: once for stock rooms of the plant and once for stock
			// rooms managed by one of its business units.
			stmt.setDate(1, fromDate);
			stmt.setDate(2, toDate);
			stmt.setLong(3, plantID);
			stmt.setLong(4, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// String concatenation turns a missing code into the text null, while getLong and
				// getInt give 0 for a missing type, quantity or link number; the date prints in
				// yyyy-mm-dd form.
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getString(3) + ";" + rs.getString(4) + ";" + rs.getString(5) + ";" + rs.getString(6)
						+ ";" + rs.getLong(7) + ";" + rs.getInt(8) + ";" + rs.getLong(9));
			}
		} catch (SQLException e) {
			// When the handler returns, the lines read before the failure are still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
