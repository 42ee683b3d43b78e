package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AbsLogProcessJob}.
 */
public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	/**
	 * Sets the end of the process log to now.
	 */
	void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException;
}
