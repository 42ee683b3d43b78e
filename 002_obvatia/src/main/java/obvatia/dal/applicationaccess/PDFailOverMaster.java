/*
 * Stores one failover row per cluster master in FAILOVERMASTER through the shared failover base
 * class, mapping only the cluster reference. Besides removal by key or by cluster, it offers
 * lockAndGetUpdateInfo, which takes row locks on a cluster's rows so that callers in other
 * transactions that lock the same rows wait until the locking transaction ends.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.FailOverMaster;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The failover record of a cluster's master (FAILOVERMASTER, keyed by the master's application server id):
 * the master refreshes its timestamp, the slaves read it.
 */
@Repository
public class PDFailOverMaster extends PDFailOverRecord<FailOverMaster> implements IPDFailOverMaster {

	public PDFailOverMaster() {
		super("FAILOVERMASTER", "APPSERVERCLUSTER_ID");
	}

	@Override
	protected FailOverMaster newRow(long id) {
		return new FailOverMaster(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FailOverMaster po) throws SQLException {
		long appServerClusterID = rs.getLong(index++);
		// getLong gives 0 for SQL NULL, so wasNull is what tells a missing cluster, which becomes
		// null, from a real ID.
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FailOverMaster po) throws SQLException {
		setID(stmt, index++, po.getAppServerCluster());
		return index;
	}

	public void remove(long id, boolean writeToLog) throws ServerArchipelException {
		// Removing a master that has no row is an error here (NO_DATA_FOUND), unlike removing a
		// process record.
		removeWhere("FAILOVERMASTER_ID", id, true, writeToLog);
	}

	/** A cluster without rows is NO_DATA_FOUND, which the master's start expects: it is not written to the log. */
	public void removeAllForAppServerCluster(long clusterId) throws ServerArchipelException {
		removeWhere("APPSERVERCLUSTER_ID", clusterId, true, false);
	}

	public void lockAndGetUpdateInfo(long clusterId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select serves only as a lock: the values read are not kept, and the locks last
			// only as long as the current transaction stays open.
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
