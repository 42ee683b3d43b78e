/*
 * Cluster persistence delegate. It adds the start of a customer's cluster financial year for a
 * frequency, and the list of a plant's clusters.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Cluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCluster extends IPersistenceDelegate<Cluster> {

	int getClusterFinancialYearStart(long customerID, long frequencyID) throws ServerArchipelException;
	ArrayList getClustersForPlant(long plantID) throws ServerArchipelException;
}
