/*
 * Maps APPSERVERCLUSTERCONTENT rows, the member servers of a cluster with their name, port and
 * current status, to AppServerClusterContent through PDTable. The data columns are read and bound
 * in the constructor's order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDAppServerClusterContent extends PDTable<AppServerClusterContent> implements IPDAppServerClusterContent {

	public PDAppServerClusterContent() {
		super("APPSERVERCLUSTERCONTENT", "APPSERVERCLUSTERCONTENT_ID", "APPSERVERCLUSTER_ID", "SERVERNAME", "SERVERPORT", "ACTUALSTATUS");
	}

	@Override
	protected AppServerClusterContent newRow(long id) {
		return new AppServerClusterContent(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AppServerClusterContent po) throws SQLException {
		long appServerClusterID = rs.getLong(index++);
		// The cluster is kept as a bare ID holder, and a NULL cluster ID gives a member without a
		// cluster.
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		po.setServerName(rs.getString(index++));
		po.setServerPort(rs.getInt(index++));
		po.setActualStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AppServerClusterContent po) throws SQLException {
		setID(stmt, index++, po.getAppServerCluster());
		stmt.setString(index++, po.getServerName());
		stmt.setInt(index++, po.getServerPort());
		stmt.setInt(index++, po.getActualStatus());
		return index;
	}

	/**
	 * A member that already carries a positive ID keeps it when inserted; only an ID of 0 or less
	 * makes PDTable assign a new one. For example, a member built with ID 7 is written as row 7,
	 * while one built with ID 0 gets the next generated ID.
	 */
	@Override
	protected long newID(AppServerClusterContent po) throws SQLException {
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}
}
