package obvatia.dal.applicationaccess;

import java.sql.Timestamp;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AppServerCluster}.
 */
public interface IPDAppServerCluster extends IPersistenceDelegate<AppServerCluster> {

	/**
	 * When the server (its cluster content entry) was shut down last, or null.
	 */
	Timestamp getClusterShutDownTimeForServer(long appServerClusterContentID) throws ServerArchipelException;
}
