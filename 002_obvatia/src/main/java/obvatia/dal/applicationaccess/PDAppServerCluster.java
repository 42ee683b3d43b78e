package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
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
public class PDAppServerCluster extends PersistenceDelegate<AppServerCluster> implements IPDAppServerCluster {

	private static final String SELECT = "select APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER";

	public PDAppServerCluster() {
		CREATE = "insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update APPSERVERCLUSTER set CODE = ?, DESCRIPTION = ?, MASTERAPPLICATIONSERVER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPSERVERCLUSTER_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?";
		LOAD = SELECT + " where APPSERVERCLUSTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ? for update";
	}

	private static void read(ResultSet rs, AppServerCluster po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long masterApplicationServerID = rs.getLong(index++);
		po.setMasterApplicationServer(rs.wasNull() ? null : new ApplicationServer(masterApplicationServerID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerCluster po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, AppServerCluster po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "APPSERVERCLUSTER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		if (po.getMasterApplicationServer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getMasterApplicationServer().getID());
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
	public long create(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<AppServerCluster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AppServerCluster> al = new ArrayList<AppServerCluster>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AppServerCluster po = new AppServerCluster(rs.getLong(1));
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

	/**
	 * Reads the application servers of the cluster.
	 */
	@Override
	public void loadDetails(AppServerCluster po) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, Long.valueOf(po.getID()), SelectionCriteria.AND);
		po.setAllApplicationServers(getDelegate(AppServerClusterContent.class).getCollection(sc));
	}

	public Timestamp getClusterShutDownTimeForServer(long appServerClusterContentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select SHUTDOWNTIME from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?");
			stmt.setLong(1, appServerClusterContentID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
