package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The lines of an internal stock transfer with the quantities shipped, accepted and rejected (STOCKTRANSFERLINE). */
@Repository
public class PDStockTransferLine extends PersistenceDelegate<StockTransferLine> implements IPDStockTransferLine {

	private static final String SELECT = "select STOCKTRANSFERLINE_ID, QTYSHIPPED, QTYACCEPTED, QTYREJECTED, SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERLINE";

	public PDStockTransferLine() {
		CREATE = "insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, QTYSHIPPED, QTYACCEPTED, QTYREJECTED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update STOCKTRANSFERLINE set QTYSHIPPED = ?, QTYACCEPTED = ?, QTYREJECTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERLINE_ID = ?";
		REMOVE = "delete from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";
		LOAD = SELECT + " where STOCKTRANSFERLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ? for update";
	}

	private static void read(ResultSet rs, StockTransferLine po) throws SQLException {
		po.setQtyShipped(rs.getInt(2));
		po.setQtyAccepted(rs.getInt(3));
		po.setQtyRejected(rs.getInt(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferLine po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, StockTransferLine po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKTRANSFERLINE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, po.getQtyShipped());
		stmt.setInt(index++, po.getQtyAccepted());
		stmt.setInt(index++, po.getQtyRejected());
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
	public long create(PreparedStatement stmt, StockTransferLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The lines that meet the criteria, on the line's columns and those of its transfer (sth); a condition whose field
	 * starts with "order by" gives the order instead.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria where = new SelectionCriteria();
		String orderBy = "STL.STOCKTRANSFERLINE_ID";
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject condition = sc.getCondition(i);
			if (condition.field.startsWith("order by ")) {
				orderBy = condition.field.substring("order by ".length()) + ", " + orderBy;
			} else {
				where.addCondition(condition.field, condition.operator, condition.value, condition.logicalOperator);
			}
		}
		return selectObjects("select STL.STOCKTRANSFERLINE_ID, STL.QTYSHIPPED, STL.QTYACCEPTED, STL.QTYREJECTED, STL.SYSTEMUSER_ID, STL.TIMESTAMP from STOCKTRANSFERLINE STL"
				+ " left join STOCKTRANSFERHEADER sth on sth.STOCKTRANSFERHEADER_ID = STL.STOCKTRANSFERHEADER_ID", where, orderBy, rs -> {
			StockTransferLine row = new StockTransferLine(rs.getLong(1));
			read(rs, row);
			return row;
		});
	}

	/** Adds a quantity received from a push order to the accepted quantity of the line. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferLineID, int quantity) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update STOCKTRANSFERLINE set QTYACCEPTED = nvl(QTYACCEPTED, 0) + ? where STOCKTRANSFERLINE_ID = ?");
			stmt.setInt(1, quantity);
			stmt.setLong(2, stockTransferLineID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
