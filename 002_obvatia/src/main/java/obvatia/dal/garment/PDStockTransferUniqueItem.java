package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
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

/** The labelled items shipped on an internal stock transfer and whether they were accepted (STOCKTRANSFERUNIQUEITEM). */
@Repository
public class PDStockTransferUniqueItem extends PersistenceDelegate<StockTransferUniqueItem> implements IPDStockTransferUniqueItem {

	private static final String SELECT = "select STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, ACCEPTED, SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERUNIQUEITEM";

	public PDStockTransferUniqueItem() {
		CREATE = "insert into STOCKTRANSFERUNIQUEITEM (STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, ACCEPTED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update STOCKTRANSFERUNIQUEITEM set STOCKTRANSFERHEADER_ID = ?, STOCKTRANSFERLINE_ID = ?, ACCEPTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERUNIQUEITEM_ID = ?";
		REMOVE = "delete from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ?";
		LOAD = SELECT + " where STOCKTRANSFERUNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ? for update";
	}

	private static void read(ResultSet rs, StockTransferUniqueItem po) throws SQLException {
		po.setStockTransferHeader(new StockTransferHeader(rs.getLong(2)));
		long lineID = rs.getLong(3);
		po.setStockTransferLine(rs.wasNull() ? null : new StockTransferLine(lineID));
		po.setAccepted("Y".equals(rs.getString(4)));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferUniqueItem po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, StockTransferUniqueItem po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKTRANSFERUNIQUEITEM");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getStockTransferHeader().getID());
		if (po.getStockTransferLine() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockTransferLine().getID());
		}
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
	public long create(PreparedStatement stmt, StockTransferUniqueItem po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferUniqueItem po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The items that match the criteria (columns of STOCKTRANSFERUNIQUEITEM). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<StockTransferUniqueItem> all = new ArrayList<StockTransferUniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by STOCKTRANSFERUNIQUEITEM_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferUniqueItem po = new StockTransferUniqueItem(rs.getLong(1));
				read(rs, po);
				all.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/** The first column of the first row that the query gives; null when it gives none. */
	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The unique item, by its ID code, is accepted on the line of the transfer. */
	@Override
	public void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID, long stockTransferLineID, long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update STOCKTRANSFERUNIQUEITEM set ACCEPTED = 'Y' where STOCKTRANSFERHEADER_ID = ? and STOCKTRANSFERLINE_ID = ?"
					+ " and PRIMARY_ID = (select IDCODE from UNIQUEITEM where UNIQUEITEM_ID = ?)");
			stmt.setLong(1, stockTransferHeaderID);
			stmt.setLong(2, stockTransferLineID);
			stmt.setLong(3, uniqueItemID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
