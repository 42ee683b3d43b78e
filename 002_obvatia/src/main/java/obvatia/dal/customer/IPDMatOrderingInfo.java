/*
 * Persists MatOrderingInfo and fetches it by plpcID, with loadColors choosing whether the colours
 * are fetched too.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMatOrderingInfo extends IPersistenceDelegate<MatOrderingInfo> {

	MatOrderingInfo getMatOrderingInfo(long plpcID, boolean loadColors) throws ServerArchipelException;
}
