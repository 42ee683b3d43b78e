package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The reasons why a customer's business was gained or lost (GAINLOSTREASON); the contract screens
 * offer the gain reasons and the lost reasons in their combo boxes.
 */
@Repository
public final class PDGainLostReason extends PersistenceDelegate<GainLostReason> implements IPDGainLostReason {

	private static final String COLUMNS = " GAINLOSTREASON_ID, CODE, GAINREASON, LOSTREASON, SYSTEMUSER_ID, TIMESTAMP ";

	public PDGainLostReason() {
		CREATE = "insert into GAINLOSTREASON (" + COLUMNS + ") values (" + getParams(6) + ")";
		STORE = "update GAINLOSTREASON set CODE = ?, GAINREASON = ?, LOSTREASON = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where GAINLOSTREASON_ID = ?";
		REMOVE = "delete from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		LOAD = "select" + COLUMNS + "from GAINLOSTREASON where GAINLOSTREASON_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GAINLOSTREASON where GAINLOSTREASON_ID = ? for update";
	}

	@Override
	public ArrayList<GainLostReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GainLostReason> al = new ArrayList<GainLostReason>();
		try {
			String sqlStatement = "select" + COLUMNS + "from GAINLOSTREASON where 0=0";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GainLostReason reason = new GainLostReason(rs.getLong(1));
				read(rs, reason);
				al.add(reason);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GainLostReason reason) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, reason.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, reason);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, GainLostReason reason) throws SQLException {
		int index = 2;
		reason.setCode(rs.getString(index++));
		reason.setGainReason("Y".equals(rs.getString(index++)));
		reason.setLostReason("Y".equals(rs.getString(index++)));
		reason.setSystemUserID(rs.getLong(index++));
		reason.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public long create(PreparedStatement stmt, GainLostReason reason, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GAINLOSTREASON");
		reason.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		index = bind(stmt, index, reason, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GainLostReason reason, long sysUserID) throws Exception {
		int index = bind(stmt, 1, reason, sysUserID);
		stmt.setLong(index, reason.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int index, GainLostReason reason, long sysUserID) throws SQLException {
		stmt.setString(index++, reason.getCode());
		stmt.setString(index++, reason.isGainReason() ? "Y" : "N");
		stmt.setString(index++, reason.isLostReason() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
}
