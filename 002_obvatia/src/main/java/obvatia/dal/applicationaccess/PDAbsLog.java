package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLog extends PersistenceDelegate<AbsLog> implements IPDAbsLog {

	private static final String SELECT = "select ABSLOG_ID, LOGTYPE, LOGSOURCE, PRIORITY, MESSAGE, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP from ABSLOG";

	public PDAbsLog() {
		CREATE = "insert into ABSLOG (ABSLOG_ID, LOGTYPE, LOGSOURCE, PRIORITY, MESSAGE, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update ABSLOG set LOGTYPE = ?, LOGSOURCE = ?, PRIORITY = ?, MESSAGE = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOG_ID = ?";
		REMOVE = "delete from ABSLOG where ABSLOG_ID = ?";
		LOAD = SELECT + " where ABSLOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ABSLOG where ABSLOG_ID = ? for update";
	}

	private static void read(ResultSet rs, AbsLog po) throws SQLException {
		int index = 2;
		po.setLogType(rs.getInt(index++));
		po.setLogSource(rs.getString(index++));
		po.setPriority(rs.getInt(index++));
		po.setMessage(rs.getString(index++));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLog po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, AbsLog po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ABSLOG");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, po.getLogType());
		stmt.setString(index++, po.getLogSource());
		stmt.setInt(index++, po.getPriority());
		stmt.setString(index++, po.getMessage());
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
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
	public long create(PreparedStatement stmt, AbsLog po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AbsLog po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<AbsLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLog> al = new ArrayList<AbsLog>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by ABSLOG_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLog po = new AbsLog(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
