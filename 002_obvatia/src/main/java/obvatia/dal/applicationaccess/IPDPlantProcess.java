package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PlantProcess}.
 */
public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	/**
	 * Stores the run state of the process (status, last run, next scheduled time, the server running it,
	 * its log) as the given system user.
	 */
	void storePlantProcessInfo(PlantProcess plantProcess, long sysUserID) throws ServerArchipelException;

	/**
	 * Whether an active plant process of the given process kind is defined for the plant.
	 */
	boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException;
}
