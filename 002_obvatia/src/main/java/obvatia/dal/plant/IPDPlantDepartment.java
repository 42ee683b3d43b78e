package obvatia.dal.plant;

import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PlantDepartment}.
 */
public interface IPDPlantDepartment extends IPersistenceDelegate<PlantDepartment> {

	/**
	 * The id of the default department of the plant, or -1 when it has none.
	 */
	long getPlantDepartmentForWorstation(long plantID) throws ServerArchipelException;
}
