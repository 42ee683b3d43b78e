/*
 * Adds a lookup of a reader status, as an int, by a production process buffer id.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUHFReaderStatus extends IPersistenceDelegate<UHFReaderStatus> {

	int findUhfReaderStatusForProductionProcessBuffer(long iD) throws ServerArchipelException;
}
