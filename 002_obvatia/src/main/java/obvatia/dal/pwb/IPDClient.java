package obvatia.dal.pwb;

import obvatia.bl.pwb.Client;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Client}.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	Client getClientByID(long clientID) throws ServerArchipelException;
}
