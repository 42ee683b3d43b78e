/*
 * Persistence-delegate contract for FailOverMaster, adding cluster-wide removal, a per-cluster
 * lock-and-read step, and load and remove variants that take a writeToLog flag.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FailOverMaster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link FailOverMaster}.  
 */
public interface IPDFailOverMaster extends IPersistenceDelegate<FailOverMaster> {

	void removeAllForAppServerCluster(long clusterId) throws ServerArchipelException;
	
	/**
	 * Returns void, so no information flows back through the signature.
	 */
	void lockAndGetUpdateInfo(long clusterId) throws ServerArchipelException;

	void loadInfo(FailOverMaster failOverMaster, boolean writeToLog) throws ServerArchipelException;

	void remove(long id, boolean writeToLog) throws ServerArchipelException;
}
