/*
 * Adds the lookup and the update of the HF reader configuration that belongs to a workstation to
 * the common persistence operations for HFReaderConfiguration.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDHFReaderConfiguration extends IPersistenceDelegate<HFReaderConfiguration> {

	HFReaderConfiguration findHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException;

	void updateHFConfigurationForWorkstation(Workstation workstation) throws ServerArchipelException;
}
