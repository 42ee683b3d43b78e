/*
 * Keeps application-server clusters as a code table through PDCodeTable, mapping the code, the
 * description and a reference to the master server. On loadDetails it fills in the cluster's
 * member servers by querying the AppServerClusterContent delegate by cluster ID. It also reads a
 * single member's shutdown time straight from APPSERVERCLUSTERCONTENT.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public class PDAppServerCluster extends PDCodeTable<AppServerCluster> implements IPDAppServerCluster {

	/**
	 * Only DESCRIPTION and MASTERAPPLICATIONSERVER_ID are named here, yet readColumns and
	 * bindColumns handle the code first, so both methods must keep the code ahead of these two
	 * columns.
	 */
	public PDAppServerCluster() {
		super("APPSERVERCLUSTER", "DESCRIPTION", "MASTERAPPLICATIONSERVER_ID");
	}

	@Override
	protected AppServerCluster newRow(long id) {
		return new AppServerCluster(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AppServerCluster po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long masterApplicationServerID = rs.getLong(index++);
		// A NULL master ID leaves the cluster without a master; otherwise the master is a bare
		// ApplicationServer with only its ID.
		po.setMasterApplicationServer(rs.wasNull() ? null : new ApplicationServer(masterApplicationServerID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AppServerCluster po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		setID(stmt, index++, po.getMasterApplicationServer());
		return index;
	}

	/**
	 * Reads the application servers of the cluster.
	 */
	@Override
	public void loadDetails(AppServerCluster po) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The members are matched on the cluster's ID alone, and their order is whatever the
		// content delegate's getCollection returns.
		sc.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, Long.valueOf(po.getID()), SelectionCriteria.AND);
		po.setAllApplicationServers(getDelegate(AppServerClusterContent.class).getCollection(sc));
	}

	/**
	 * The ID is that of one member row of a cluster, not of the cluster itself, and the value is
	 * cast to Timestamp as it comes from selectValue.
	 */
	public Timestamp getClusterShutDownTimeForServer(long appServerClusterContentID) throws ServerArchipelException {
		return (Timestamp) selectValue("select SHUTDOWNTIME from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?", appServerClusterContentID);
	}
}
