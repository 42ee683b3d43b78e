/*
 * Spring service, marked AbsTransactional, that answers configuration queries by handing them on:
 * workstation data to the pdWorkstation data-access object, unique id configurations to the
 * inherited generic lookup.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The configuration manager: workstations with their devices, unique id configurations.
 */
@Service
@AbsTransactional
public class ConfigurationMgr extends GenericManager implements IConfigurationMgr {

	private transient IPDWorkstation pdWorkstation;

	@Override
	public PersistentObject getWorkstation(long workstationID) throws ServerArchipelException {
		// A new Workstation holding only the id is filled in place by pdWorkstation.load, and that
		// same object is returned.
		Workstation workstation = new Workstation(workstationID);
		pdWorkstation.load(workstation);
		return workstation;
	}

	@Override
	public ArrayList getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		// The class argument decides which persistent type the selection criteria apply to.
		return genericGetAll(sc, UniqueIdConfiguration.class);
	}

	@Override
	public WorkstationPLCConfig getWorkstationPLCConfigForWorkOrder(long workstationID, long workOrderNumber) throws ServerArchipelException {
		return pdWorkstation.getWorkstationPLCConfigForWorkOrder(workstationID, workOrderNumber);
	}
}
