package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the client asks of the application-access manager: the login of a system user, the
 * business unit and workstation it works with, report parameters, and the generic operations.
 */
public interface IApplicationAccessMgr {

	/**
	 * Logs a system user in: the user with its group, its language id and its business unit (with the plant).
	 * @throws obvatia.exceptions.InvalidSysUserException for an unknown user or a wrong password
	 */
	SysUserProfile login(String userName, String password) throws ServerArchipelException;

	/**
	 * The business unit with its plant.
	 */
	BusinessUnit getBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * The workstation with the given code, with its settings.
	 */
	Workstation getWorkstation(String workstationCode) throws ServerArchipelException;

	/**
	 * Stores the parameters of a report run and returns its id (-1 when there are none).
	 */
	long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;

	long genericCreate(PersistentObject po) throws ServerArchipelException;

	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	/**
	 * The object of class c with the id; its details only with loadDetails.
	 */
	PersistentObject genericLoad(long id, Class c, boolean loadDetails) throws ServerArchipelException;
}
