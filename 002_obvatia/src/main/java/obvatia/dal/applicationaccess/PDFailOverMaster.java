package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.FailOverMaster;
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
public class PDFailOverMaster extends PersistenceDelegate<FailOverMaster> implements IPDFailOverMaster {

	private static final String SELECT = "select FAILOVERMASTER_ID, APPSERVERCLUSTER_ID, SYSTEMUSER_ID, TIMESTAMP from FAILOVERMASTER";

	public PDFailOverMaster() {
		CREATE = "insert into FAILOVERMASTER (FAILOVERMASTER_ID, APPSERVERCLUSTER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update FAILOVERMASTER set APPSERVERCLUSTER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FAILOVERMASTER_ID = ?";
		REMOVE = "delete from FAILOVERMASTER where FAILOVERMASTER_ID = ?";
		LOAD = SELECT + " where FAILOVERMASTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FAILOVERMASTER where FAILOVERMASTER_ID = ? for update";
	}

	private static void read(ResultSet rs, FailOverMaster po) throws SQLException {
		int index = 2;
		long appServerClusterID = rs.getLong(index++);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FailOverMaster po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, FailOverMaster po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "FAILOVERMASTER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getAppServerCluster() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getAppServerCluster().getID());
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
	public long create(PreparedStatement stmt, FailOverMaster po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, FailOverMaster po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<FailOverMaster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FailOverMaster> al = new ArrayList<FailOverMaster>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by FAILOVERMASTER_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FailOverMaster po = new FailOverMaster(rs.getLong(1));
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

	public void loadInfo(FailOverMaster po, boolean writeToLog) throws ServerArchipelException {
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
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void removeAllForAppServerCluster(long clusterId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from FAILOVERMASTER where APPSERVERCLUSTER_ID = ?");
			stmt.setLong(1, clusterId);
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void lockAndGetUpdateInfo(long clusterId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select SYSTEMUSER_ID, TIMESTAMP from FAILOVERMASTER where APPSERVERCLUSTER_ID = ? for update");
			stmt.setLong(1, clusterId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// the rows stay locked until the transaction ends
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
