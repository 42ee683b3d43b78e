package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The configuration manager as the client calls it: workstations with their devices, unique id configurations.
 */
public interface IConfigurationMgr {

	/** The workstation with the id, loaded with its details (serial ports and their devices, printers, readers). */
	PersistentObject getWorkstation(long workstationID) throws ServerArchipelException;

	/** The unique id configurations that meet the criteria. */
	ArrayList getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException;

	/** The rail of the workstation's PLC for the business unit of the work order with the number; null when it has none. */
	WorkstationPLCConfig getWorkstationPLCConfigForWorkOrder(long workstationID, long workOrderNumber) throws ServerArchipelException;
}
