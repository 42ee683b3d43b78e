package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AbsLogProcessJob}.
 */
public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	/**
	 * Sets the end of the process log to now.
	 */
	void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException;

	/**
	 * The id of the latest log job of the plant process, -1 when it has none.
	 */
	long getLastAbsLogProcessJobForPlantProcess(long plantProcessID) throws ServerArchipelException;

	/**
	 * The lines of the log job, part by part in the order written, each as "timestamp part: message";
	 * only the lines of one part unless absLogProcessJobPartID is -1.
	 */
	ArrayList<String> getAbsLogProcessJobLines(long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException;
}
