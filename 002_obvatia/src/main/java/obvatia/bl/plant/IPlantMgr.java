/*
 * Declares what a client can ask of the plant manager. It covers creating and storing plants with
 * their logo bytes, and reading a plant's departments and its remit batch time limit. It also
 * covers finding employees, either directly or through a data container kept for the session, and
 * generic load, store, create, delete and list calls. destroyEmployeeSRCDataContainer drops the
 * container that getEmployeeSRCDataContainer keeps.
 */
package obvatia.bl.plant;

import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the client asks of the plant manager: plants with their departments and logo, employees.
 */
public interface IPlantMgr {

	/**
	 * Creates the plant with its departments and logo; returns its id.
	 */
	long createPlant(Plant plant, byte[] imageData) throws ServerArchipelException;

	/**
	 * Stores the plant and its logo.
	 */
	void updatePlant(PersistentObject plant, byte[] imageData) throws ServerArchipelException;

	/**
	 * Returns the departments whose PLANT_ID equals the given plant id.
	 */
	ArrayList<PlantDepartment> getAllPlantDepartments(long plantID) throws ServerArchipelException;

	/**
	 * Today at the plant's remit batch time limit, or null when the plant has none.
	 */
	Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException;

	/**
	 * The employees matching the criteria; with a dialog code, only those whose user group may open that dialog.
	 */
	ArrayList<Employee> getAllEmployeesForSearchField(PersistentObject parent, SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	/**
	 * Keeps the employees of the search field (as getAllEmployeesForSearchField) in this session's data container
	 * for employee searches; its rows are number, name, PDA number and whether the employee shows as inactive.
	 */
	DTORemoteDataContainerInfo getEmployeeSRCDataContainer(CallbackObject callback, SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	/**
	 * Drops this session's data container for employee searches.
	 */
	void destroyEmployeeSRCDataContainer() throws ServerArchipelException;

	/**
	 * Loads the object of class c with that id; the caller casts the result.
	 */
	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	void genericDelete(long id, Class c) throws ServerArchipelException;

	/**
	 * Creates the object and returns the id it was given.
	 */
	long genericCreate(PersistentObject po) throws ServerArchipelException;

	void genericStore(PersistentObject po) throws ServerArchipelException;

	/**
	 * Returns a raw list of objects of class c that match the criteria.
	 */
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;
}
