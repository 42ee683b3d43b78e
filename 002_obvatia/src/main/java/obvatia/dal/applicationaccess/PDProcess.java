package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Process;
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

@Repository
public class PDProcess extends PersistenceDelegate<Process> implements IPDProcess {

	private static final String SELECT = "select PROCESS_ID, DESCRIPTION, LOGFILENAME, REQUIRESBUSINESSUNIT, SYSTEMUSER_ID, TIMESTAMP from PROCESS";

	public PDProcess() {
		CREATE = "insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME, REQUIRESBUSINESSUNIT, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update PROCESS set DESCRIPTION = ?, LOGFILENAME = ?, REQUIRESBUSINESSUNIT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PROCESS_ID = ?";
		REMOVE = "delete from PROCESS where PROCESS_ID = ?";
		LOAD = SELECT + " where PROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PROCESS where PROCESS_ID = ? for update";
	}

	private static void read(ResultSet rs, Process po) throws SQLException {
		int index = 2;
		po.setDescription(rs.getString(index++));
		po.setLogFileName(rs.getString(index++));
		po.setRequiresBusinessUnit(rs.getInt(index++) == 1);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Process po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, Process po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PROCESS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getLogFileName());
		stmt.setInt(index++, po.isRequiresBusinessUnit() ? 1 : 0);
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
	public long create(PreparedStatement stmt, Process po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Process po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<Process> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Process> al = new ArrayList<Process>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PROCESS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Process po = new Process(rs.getLong(1));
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
