package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * The application-access helper calls of the client: what a workstation has defined.
 */
public interface IApplicationAccessHelperMgr {

	/** Whether the workstation has any printer of its own defined. */
	boolean isAnyPrinterDefinedPerWorkStation(long workstationID) throws ServerArchipelException;
}
