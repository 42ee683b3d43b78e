package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The bookings on stock (STOCKTRANSACTION), each linked to a purchase order or work order number by the kind of link. */
@Repository
public class PDStockTransaction extends PersistenceDelegate<StockTransaction> implements IPDStockTransaction {

	private static final String COLUMNS = "STOCKRESERVATIONPERGRADE_ID, REASONCODE_ID, QUANTITY, UNIQUEITEMS, TRANSACTIONTYPE, STOCKROOMLOCATION_ID, TRANSACTIONDATE, LINKNUMBER, LINKKIND, UNIQUEITEM_ID, CALCULATIONPRICE, FROMSTOCKROOMLOCATION_ID, AGEINWEEKS, NOOFWASHES, FROMQUALITYGRADE_ID, QUANTITYBEFORE, QUANTITYAFTER, REMARK, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select STOCKTRANSACTION_ID, " + COLUMNS + " from STOCKTRANSACTION";

	public PDStockTransaction() {
		setStatements("STOCKTRANSACTION", COLUMNS);
	}

	static StockTransaction read(ResultSet rs, StockTransaction po) throws SQLException {
		po.setID(rs.getLong(1));
		long stockReservationPerGradeID = rs.getLong(2);
		po.setStockReservationPerGrade(rs.wasNull() ? null : new StockReservationPerGrade(stockReservationPerGradeID));
		long reasonCodeID = rs.getLong(3);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		po.setQuantity(rs.getInt(4));
		po.setUnique("Y".equals(rs.getString(5)));
		po.setTransactionType(rs.getLong(6));
		long stockRoomLocationID = rs.getLong(7);
		po.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		po.setTransactionDate(rs.getDate(8));
		po.setLinkNumber(rs.getLong(9));
		po.setLinkKind(rs.getInt(10));
		po.setUniqueItemID(rs.getLong(11));
		po.setCalculationPrice(rs.getDouble(12));
		po.setFromStockRoomLocationID(rs.getLong(13));
		po.setAgeInWeeks(rs.getInt(14));
		po.setNoOfWashes(rs.getInt(15));
		long fromQualityGradeID = rs.getLong(16);
		po.setFromQualityGrade(rs.wasNull() ? null : new QualityGrade(fromQualityGradeID));
		po.setQuantityBefore(rs.getInt(17));
		po.setQuantityAfter(rs.getInt(18));
		po.setRemark(rs.getString(19));
		po.setSystemUserID(rs.getLong(20));
		po.setTimestamp(rs.getTimestamp(21));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransaction po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, StockTransaction po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKTRANSACTION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getStockReservationPerGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockReservationPerGrade().getID());
		}
		if (po.getReasonCode() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getReasonCode().getID());
		}
		stmt.setInt(index++, po.getQuantity());
		stmt.setString(index++, po.isUnique() ? "Y" : "N");
		stmt.setLong(index++, po.getTransactionType());
		if (po.getStockRoomLocation() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockRoomLocation().getID());
		}
		stmt.setDate(index++, po.getTransactionDate());
		stmt.setLong(index++, po.getLinkNumber());
		stmt.setInt(index++, po.getLinkKind());
		stmt.setLong(index++, po.getUniqueItemID());
		stmt.setDouble(index++, po.getCalculationPrice());
		stmt.setLong(index++, po.getFromStockRoomLocationID());
		stmt.setInt(index++, po.getAgeInWeeks());
		stmt.setInt(index++, po.getNoOfWashes());
		if (po.getFromQualityGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getFromQualityGrade().getID());
		}
		stmt.setInt(index++, po.getQuantityBefore());
		stmt.setInt(index++, po.getQuantityAfter());
		stmt.setString(index++, po.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StockTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The rows that meet the criteria. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "STOCKTRANSACTION_ID", rs -> read(rs, new StockTransaction()));
	}

	/** Sets the transaction type of a booking and what it is linked to: the number and the kind of link. */
	@Override
	public Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, long linkNumber, int linkKind) throws ServerArchipelException {
		return Integer.valueOf(update("update STOCKTRANSACTION set TRANSACTIONTYPE = ?, LINKNUMBER = ?, LINKKIND = ? where STOCKTRANSACTION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?",
				transactionType, linkNumber, linkKind, stockTransactionID, stockResPerGradeID));
	}

	@Override
	public Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, Object linkNumber, int linkKind) throws ServerArchipelException {
		return updateStockTransaction(stockTransactionID, transactionType, stockResPerGradeID, linkNumber == null ? -999L : ((Number) linkNumber).longValue(), linkKind);
	}

	/** The stock transactions that meet the criteria, the latest first. */
	@Override
	public ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "TRANSACTIONDATE desc, STOCKTRANSACTION_ID desc", rs -> read(rs, new StockTransaction()));
	}

	/** The stock transaction; null when there is none. */
	@Override
	public StockTransaction getStockTransactionForInquiryStock(long stockTransactionId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STOCKTRANSACTION_ID", SelectionCriteria.EQUAL, Long.valueOf(stockTransactionId), SelectionCriteria.AND);
		ArrayList<StockTransaction> transactions = selectObjects(SELECT, sc, "STOCKTRANSACTION_ID", rs -> read(rs, new StockTransaction()));
		return transactions.isEmpty() ? null : transactions.get(0);
	}

	/** Links the stock booking to the work order line it delivered the quantity for (WORKORDERSTOCKTRANSACTION). */
	@Override
	public void createWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, int quantity) throws ServerArchipelException {
		try {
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
			stmt = Transaction.getConnection().prepareStatement("select st.STOCKTRANSACTION_ID, st.TRANSACTIONDATE, s.CODE, p.CODE, sd.CODE, qg.CODE, st.TRANSACTIONTYPE,"
					+ " st.QUANTITY, st.LINKNUMBER from STOCKTRANSACTION st join STOCKRESERVATIONPERGRADE srg on srg.STOCKRESERVATIONPERGRADE_ID = st.STOCKRESERVATIONPERGRADE_ID"
					+ " join STOCKDEFINITIONPERITEM sdi on sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID join STOCKROOM s on s.STOCKROOM_ID = sdi.STOCKROOM_ID"
					+ " left join PRODUCT p on p.PRODUCT_ID = sdi.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = sdi.SIZEDEFINITION_ID"
					+ " left join QUALITYGRADE qg on qg.QUALITYGRADE_ID = srg.QUALITYGRADE_ID"
					+ " where st.TRANSACTIONDATE between ? and ? and (s.PLANT_ID = ? or s.MANAGEDBYBU_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?))"
					+ " order by st.STOCKTRANSACTION_ID");
			stmt.setDate(1, fromDate);
			stmt.setDate(2, toDate);
			stmt.setLong(3, plantID);
			stmt.setLong(4, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getString(3) + ";" + rs.getString(4) + ";" + rs.getString(5) + ";" + rs.getString(6)
						+ ";" + rs.getLong(7) + ";" + rs.getInt(8) + ";" + rs.getLong(9));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
