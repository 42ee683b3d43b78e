package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PlantProcessHistory}.
 */
public interface IPDPlantProcessHistory extends IPersistenceDelegate<PlantProcessHistory> {

	/**
	 * Ends the history entry: its end is now and its status the one the run ended with.
	 */
	void updatePlantProcessHistoryEndTimestamp(long plantProcessHistoryID, int status) throws ServerArchipelException;

	/** Ends the open history entries of the plant process, whose run was killed: their end is now and their status 3. */
	void endKilledRuns(long plantProcessID) throws ServerArchipelException;
}
