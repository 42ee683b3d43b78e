/*
 * Adds a lookup of the one row that a workstation id selects to the common persistence operations
 * for StackCheckProperties.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStackCheckProperties extends IPersistenceDelegate<StackCheckProperties> {

	/** The stack check settings of the workstation, or null when it has none. */
	StackCheckProperties getStackCheckPropertiesForWorkstation(long workstationID) throws ServerArchipelException;
}
