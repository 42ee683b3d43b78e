package obvatia.dal.plant;

import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link BusinessUnit}.
 */
public interface IPDBusinessUnit extends IPersistenceDelegate<BusinessUnit> {

	/**
	 * Every business unit, ordered by code.
	 */
	ArrayList<BusinessUnit> getAllBusinessUnits() throws ServerArchipelException;

	/**
	 * The business units of one plant, ordered by code.
	 */
	ArrayList<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException;

	/**
	 * A business unit holding only its id, code and description.
	 */
	BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitID) throws ServerArchipelException;

	/**
	 * The business units the current system user works in within the plant.
	 */
	ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantID) throws ServerArchipelException;

	/**
	 * The first business unit (by code) of the plant, with its plant.
	 * @throws obvatia.exceptions.NoDataFoundException when the plant has none
	 */
	BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException;
}
