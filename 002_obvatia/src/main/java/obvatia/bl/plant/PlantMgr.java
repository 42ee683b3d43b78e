/*
 * Serves plant and employee requests. It writes a plant together with its departments, logo and
 * PDF exports in one committed transaction, and reads departments and the remit batch limit. It
 * gives employee lists either directly or as a remote data container. The container is registered
 * under one fixed name, so the calls that build and destroy it work on the same entry.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.PDPlantPDFExport;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The plant manager: plants with their departments and logo, employees.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PlantMgr extends GenericManager implements IPlantMgr {

	/**
	 * Both registration and destruction of the employee container use this key.
	 */
	private static final String EMPLOYEE_SRC_DATA_CONTAINER = "employeeSRCDataContainer";

	/**
	 * Marked transient, so these data-layer references are left out when the manager is
	 * serialized.
	 */
	private transient IPDPlant pdPlant;
	private transient IPDPlantDepartment pdPlantDepartment;
	private transient IPDEmployee pdEmployee;
	private transient PDPlantPDFExport pdPlantPDFExport;

	@AbsTransactional(doCommit = true)
	public long createPlant(Plant plant, byte[] imageData) throws ServerArchipelException {
		// The plant row is created first, so that its departments, logo and PDF exports are
		// written after it exists.
		long id = pdPlant.create(plant);
		if (plant.getAllPlantDepartments() != null) {
			for (PlantDepartment department : plant.getAllPlantDepartments()) {
				// Each department is pointed at this plant before it is created, replacing
				// whatever plant it held before.
				department.setPlant(plant);
				pdPlantDepartment.create(department);
			}
		}
		// The logo comes from the argument, not from plant.getImageData(), so a caller must pass
		// the bytes for them to be stored.
		pdPlant.storeImage(id, imageData);
		pdPlantPDFExport.storePlantPDFExports(plant);
		return id;
	}

	@AbsTransactional(doCommit = true)
	public void updatePlant(PersistentObject plant, byte[] imageData) throws ServerArchipelException {
		// The argument must be a Plant; any other PersistentObject fails with a ClassCastException
		// at this cast.
		pdPlant.store((Plant) plant);
		pdPlant.storeImage(plant.getID(), imageData);
		pdPlantPDFExport.storePlantPDFExports((Plant) plant);
	}

	public ArrayList<PlantDepartment> getAllPlantDepartments(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		return pdPlantDepartment.getCollection(sc);
	}

	public Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException {
		// A plant with only its id is filled in by loadInfo, and only its limit time is used.
		Plant plant = new Plant(plantID);
		pdPlant.loadInfo(plant);
		if (plant.getRbLimitTime() == null) {
			return null;
		}
		// For example, a limit time of 17:30:00 gives today at 17:30:00.000 in the server's
		// default time zone. The date part of the stored Time is ignored.
		Calendar limit = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTime(plant.getRbLimitTime());
		limit.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		limit.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		limit.set(Calendar.SECOND, time.get(Calendar.SECOND));
		// Milliseconds are cleared so the result falls on a whole second.
		limit.set(Calendar.MILLISECOND, 0);
		return new Timestamp(limit.getTimeInMillis());
	}

	public ArrayList<Employee> getAllEmployeesForSearchField(PersistentObject parent, SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		// A null dialog code skips the narrowing by dialog.
		if (dialogCode == null) {
			return pdEmployee.getCollection(sc);
		}
		return pdEmployee.getCollectionForSearchField(sc, dialogCode);
	}

	public DTORemoteDataContainerInfo getEmployeeSRCDataContainer(CallbackObject callback, SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		// The parent argument is passed as null; getAllEmployeesForSearchField does not use it.
		RemoteDataContainer container = new RemoteDataContainer(getAllEmployeesForSearchField(null, sc, dialogCode), new ITableRowHelper() {
			@Override
			public ArrayList mapObjectToRow(Object obj) {
				Employee employee = (Employee) obj;
				// Columns are built in this fixed order, so reordering them here changes every row
				// the container gives out.
				ArrayList row = new ArrayList();
				row.add(Long.valueOf(employee.getEmployeeNumber()));
				row.add(employee.getName());
				row.add(employee.getPDANumber());
				row.add(Boolean.valueOf(employee.isDisplayInactive()));
				return row;
			}
		});
		// The container is registered under the fixed key and then described to the caller under
		// the same key.
		AppServer.registerRemoteDataContainer(EMPLOYEE_SRC_DATA_CONTAINER, container);
		return container.getDTORemoteDataContainerInfo(EMPLOYEE_SRC_DATA_CONTAINER);
	}

	/**
	 * Runs with SUPPORTS propagation, since it only drops the registered container and writes
	 * nothing through the data layer.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void destroyEmployeeSRCDataContainer() {
		AppServer.destroyRemoteDataContainer(EMPLOYEE_SRC_DATA_CONTAINER);
	}
}
