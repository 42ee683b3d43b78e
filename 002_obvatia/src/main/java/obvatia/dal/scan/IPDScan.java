/*
 * Declares scan persistence, adding a plant process clean-up that can keep the last scan of each
 * item.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.Scan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDScan extends IPersistenceDelegate<Scan> {

	Object cleanUpScans(PlantProcess plantProcess, boolean keepLastScanOfItem) throws ServerArchipelException;
}
