package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDFailOverProcess extends PersistenceDelegate<FailOverProcess> implements IPDFailOverProcess {

	private static final String SELECT = "select FAILOVERPROCESS_ID, APPLICATIONSERVER_ID, PROCESS_ID, SYSTEMUSER_ID, TIMESTAMP from FAILOVERPROCESS";

	public PDFailOverProcess() {
		CREATE = "insert into FAILOVERPROCESS (FAILOVERPROCESS_ID, APPLICATIONSERVER_ID, PROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update FAILOVERPROCESS set APPLICATIONSERVER_ID = ?, PROCESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FAILOVERPROCESS_ID = ?";
		REMOVE = "delete from FAILOVERPROCESS where FAILOVERPROCESS_ID = ?";
		LOAD = SELECT + " where FAILOVERPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FAILOVERPROCESS where FAILOVERPROCESS_ID = ? for update";
	}

	private static void read(ResultSet rs, FailOverProcess po) throws SQLException {
		int index = 2;
		long applicationServerID = rs.getLong(index++);
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerID));
		long processID = rs.getLong(index++);
		po.setProcess(rs.wasNull() ? null : new Process(processID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FailOverProcess po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, FailOverProcess po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "FAILOVERPROCESS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getApplicationServer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getApplicationServer().getID());
		}
		if (po.getProcess() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProcess().getID());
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
	public long create(PreparedStatement stmt, FailOverProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, FailOverProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<FailOverProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FailOverProcess> al = new ArrayList<FailOverProcess>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by FAILOVERPROCESS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FailOverProcess po = new FailOverProcess(rs.getLong(1));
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

	public long create(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			return create(stmt, po, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
		return -1;
	}

	public void store(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void load(FailOverProcess po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			loadInfo(stmt, po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void remove(long id, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void removeAllForApplicationServer(long applicationServerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from FAILOVERPROCESS where APPLICATIONSERVER_ID = ?");
			stmt.setLong(1, applicationServerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
