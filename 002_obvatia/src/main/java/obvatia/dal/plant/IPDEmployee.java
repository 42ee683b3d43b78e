/*
 * Adds three employee lookups to the generic delegate: by employee number with a business unit and
 * a checkActive flag, by system user id, and for a search field from criteria plus dialog codes.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import obvatia.bl.plant.Employee;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Employee}.
 */
public interface IPDEmployee extends IPersistenceDelegate<Employee> {

	Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive) throws ServerArchipelException;

	Employee getEmployeeForSystemUser(long sysUserID) throws ServerArchipelException;

	ArrayList<Employee> getCollectionForSearchField(SelectionCriteria sc, String dialogCodes) throws ServerArchipelException;
}
