/*
 * Adds a lookup by the id of a UHF reader configuration to the common persistence operations for
 * UHFConcentrator.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUHFConcentrator extends IPersistenceDelegate<UHFConcentrator> {

	UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationId) throws ServerArchipelException;
}
