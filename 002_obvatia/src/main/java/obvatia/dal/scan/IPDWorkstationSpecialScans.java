/*
 * Declares workstation special scans persistence, adding a lookup of a special scan by ID.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkstationSpecialScans extends IPersistenceDelegate<WorkstationSpecialScans> {

	SpecialScan getSpecialScan(long id) throws ServerArchipelException;
}
