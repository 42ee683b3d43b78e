package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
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
public class PDAppServerClusterContent extends PersistenceDelegate<AppServerClusterContent> implements IPDAppServerClusterContent {

	private static final String SELECT = "select APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, SERVERNAME, SERVERPORT, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTERCONTENT";

	public PDAppServerClusterContent() {
		CREATE = "insert into APPSERVERCLUSTERCONTENT (APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, SERVERNAME, SERVERPORT, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update APPSERVERCLUSTERCONTENT set APPSERVERCLUSTER_ID = ?, SERVERNAME = ?, SERVERPORT = ?, ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPSERVERCLUSTERCONTENT_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?";
		LOAD = SELECT + " where APPSERVERCLUSTERCONTENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ? for update";
	}

	private static void read(ResultSet rs, AppServerClusterContent po) throws SQLException {
		int index = 2;
		long appServerClusterID = rs.getLong(index++);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		po.setServerName(rs.getString(index++));
		po.setServerPort(rs.getInt(index++));
		po.setActualStatus(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerClusterContent po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, AppServerClusterContent po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "APPSERVERCLUSTERCONTENT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getAppServerCluster() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getAppServerCluster().getID());
		}
		stmt.setString(index++, po.getServerName());
		stmt.setInt(index++, po.getServerPort());
		stmt.setInt(index++, po.getActualStatus());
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
	public long create(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<AppServerClusterContent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AppServerClusterContent> al = new ArrayList<AppServerClusterContent>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by APPSERVERCLUSTERCONTENT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AppServerClusterContent po = new AppServerClusterContent(rs.getLong(1));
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
