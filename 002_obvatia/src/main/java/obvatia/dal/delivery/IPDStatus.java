/*
 * Persistence delegate for Status; of the two loadByUniqueIndex overloads, an argument of static
 * type Status picks the Status version.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatus extends IPersistenceDelegate<Status> {

	void loadByUniqueIndex(Object status) throws ServerArchipelException;

	void loadByUniqueIndex(Status status) throws ServerArchipelException;
}
