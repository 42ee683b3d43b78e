package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The headers of internal stock transfers (STOCKTRANSFERHEADER): the reference number, the stock rooms
 * it goes from and to, the work order it delivers and whether it has been accepted in full.
 */
@Repository
public class PDStockTransferHeader extends PersistenceDelegate<StockTransferHeader> implements IPDStockTransferHeader {

	private static final String SELECT = "select STOCKTRANSFERHEADER_ID, REFERENCENR, FROMSTOCKROOM_ID, TOSTOCKROOM_ID, STOCKDELIVERYWORKORDER_ID, ACCEPTED, SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERHEADER";

	public PDStockTransferHeader() {
		CREATE = "insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, REFERENCENR, FROMSTOCKROOM_ID, TOSTOCKROOM_ID, STOCKDELIVERYWORKORDER_ID, ACCEPTED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update STOCKTRANSFERHEADER set REFERENCENR = ?, FROMSTOCKROOM_ID = ?, TOSTOCKROOM_ID = ?, STOCKDELIVERYWORKORDER_ID = ?, ACCEPTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERHEADER_ID = ?";
		REMOVE = "delete from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?";
		LOAD = SELECT + " where STOCKTRANSFERHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ? for update";
	}

	private static StockTransferHeader read(ResultSet rs, StockTransferHeader po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setReferenceNr(rs.getLong(2));
		long id = rs.getLong(3);
		po.setFromStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(4);
		po.setToStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(5);
		po.setStockDeliveryWorkOrder(rs.wasNull() ? null : new WorkOrder(id));
		po.setAccepted("Y".equals(rs.getString(6)));
		po.setSystemUserID(rs.getLong(7));
		po.setTimestamp(rs.getTimestamp(8));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferHeader po) throws Exception {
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

	private static void setID(PreparedStatement stmt, int index, Object po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, ((PersistentObject) po).getID());
		}
	}

	private long createOrStore(PreparedStatement stmt, StockTransferHeader po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKTRANSFERHEADER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getReferenceNr());
		setID(stmt, index++, po.getFromStockRoom());
		setID(stmt, index++, po.getToStockRoom());
		setID(stmt, index++, po.getStockDeliveryWorkOrder());
		stmt.setString(index++, po.isAccepted() ? "Y" : "N");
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
	public long create(PreparedStatement stmt, StockTransferHeader po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferHeader po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockTransferHeader.getCollection");
	}

	/** The first header that the query with one long parameter finds; null when there is none. */
	private StockTransferHeader selectHeader(String where, long... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where " + where + " order by STOCKTRANSFERHEADER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? read(rs, new StockTransferHeader()) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The transfer that delivers the work order. */
	@Override
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException {
		return selectHeader("STOCKDELIVERYWORKORDER_ID = ?", workOrderID);
	}

	/** The open (not yet accepted) transfer with this reference number to the stock room; null when there is none. */
	@Override
	public StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException {
		return selectHeader("REFERENCENR = ? and TOSTOCKROOM_ID = ? and ACCEPTED = 'N'", referenceNr, stockRoomID);
	}

	@Override
	public Object getWONumberFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STH.STOCKTRANSFERHEADER_ID", 1, stockTransferHeaderID, 9);
		return selectOneColumnGeneric("select WO.WORKORDERNUMBER from STOCKTRANSFERHEADER STH, WORKORDER WO where WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID", sc);
	}

	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		return selectOneColumnGeneric(sql, null);
	}

	/** The first column of the first row of the query, with the conditions added to its where clause. */
	@Override
	public Object selectOneColumnGeneric(String sql, SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		if (where != null) {
			sql += (sql.toLowerCase().contains(" where ") ? " and " : " where ") + where;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Marks the transfer accepted once none of its lines has a quantity left to receive. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update STOCKTRANSFERHEADER set ACCEPTED = 'Y' where STOCKTRANSFERHEADER_ID = ?"
					+ " and not exists (select 1 from STOCKTRANSFERLINE STL where STL.STOCKTRANSFERHEADER_ID = ? and STL.QTYACCEPTED + STL.QTYREJECTED < STL.QTYSHIPPED)");
			stmt.setLong(1, stockTransferHeaderID);
			stmt.setLong(2, stockTransferHeaderID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
