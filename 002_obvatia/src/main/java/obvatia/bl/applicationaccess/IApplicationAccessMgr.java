/*
 * Server calls behind login and application access; the interface holds no state of its own. The
 * results feed each other: login returns the user whose group getUserGroupDialogAccess later
 * consults. The id from getAbsProcessLogForPlantProcess is what writeAbsLogProcessJob expects, so
 * a -1 result means there is no log to write.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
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

	/**
	 * Generic counterparts of the typed calls that work for any PersistentObject class;
	 * ConfigurationMgr passes a class to its inherited genericGetAll in the same way.
	 */
	long genericCreate(PersistentObject po) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast each element to the class c they passed in.
	 */
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	/**
	 * This two-argument overload leaves open whether details are loaded; the three-argument one
	 * makes that choice explicit.
	 */
	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	/**
	 * The object of class c with the id; its details only with loadDetails.
	 */
	PersistentObject genericLoad(long id, Class c, boolean loadDetails) throws ServerArchipelException;

	/**
	 * Creates the plant process and returns its id.
	 */
	long addPlantProcess(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Takes a PersistentObject rather than a PlantProcess, so the compiler does not check the
	 * argument's type.
	 */
	void updatePlantProcess(PersistentObject plantProcess) throws ServerArchipelException;

	/**
	 * Deletes by id alone, so the caller needs no loaded object.
	 */
	void deletePlantProcess(long plantProcessID) throws ServerArchipelException;

	/**
	 * Starts the plant process now, once, on the server, for the user; with updateProcess its new scheduled
	 * time is stored first. The reference and comment go into the process log.
	 */
	void startNowProcess(PlantProcess plantProcess, String reference, String comment, long sysUserID, boolean updateProcess)
			throws ServerArchipelException;

	/**
	 * The id of the latest log job of the plant process, -1 when it has none.
	 */
	long getAbsProcessLogForPlantProcess(long plantProcessID) throws ServerArchipelException;

	/**
	 * The access that the logged-in user's user group has for the dialog of the code (its profile and buttons), which
	 * the client opens the dialog with; null when the user has no group or the group no access for the dialog.
	 */
	UserGroupDialogAccess getUserGroupDialogAccess(String dialogCode) throws ServerArchipelException;

	/**
	 * Writes the lines of the log job (of one part, or of all when absLogProcessJobPartID is -1) into a
	 * text file in the log folder, reporting progress through the callback, and returns the file, which
	 * reaches the client as a file of its own with the same lines.
	 */
	File writeAbsLogProcessJob(CallbackObject callbackObject, long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException;
}
