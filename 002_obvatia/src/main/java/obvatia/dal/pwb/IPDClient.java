package obvatia.dal.pwb;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Client}.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	Client getClientByID(long clientID) throws ServerArchipelException;

	/** The distribution point of a client, with its cost center. */
	DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException;
}
