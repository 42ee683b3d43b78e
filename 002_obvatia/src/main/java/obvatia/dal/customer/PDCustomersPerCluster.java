/*
 * Finds the invoice clusters that a customer belongs to, in two steps. One query over
 * CUSTOMERSPERCLUSTER joined with INVOICECLUSTER collects the cluster ids sorted by cluster code.
 * Each cluster is then loaded by the generic loader, once that query's statement and result set
 * are closed.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The invoice clusters that a customer belongs to (CUSTOMERSPERCLUSTER). */
@Repository
public class PDCustomersPerCluster implements IPDCustomersPerCluster {

	/** The customer's invoice clusters, each loaded, by code. */
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select IC.INVOICECLUSTER_ID from CUSTOMERSPERCLUSTER CPC, INVOICECLUSTER IC"
					+ " where IC.INVOICECLUSTER_ID = CPC.INVOICECLUSTER_ID and CPC.CUSTOMER_ID = ? order by IC.CODE");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				clusters.add(new Cluster(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Loading runs after the close in finally, so no load runs while this query's result set
		// is still open, and the list keeps the code order of the query.
		for (Cluster cluster : clusters) {
			PersistenceDelegate.genericLoad(cluster);
		}
		return clusters;
	}
}
