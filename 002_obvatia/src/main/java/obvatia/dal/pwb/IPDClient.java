/*
 * Declares the client reads that invoicing uses: single clients and lists by id, the customer's
 * clients to invoice within a number range, a client's distribution point and default cost center,
 * and the date up to which its rent is invoiced.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Client}.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	/**
	 * Looks up one client by id; getClientsByID does the same for a list of Long ids.
	 */
	Client getClientByID(long clientID) throws ServerArchipelException;

	/** The distribution point of a client, with its cost center. */
	DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException;

	/** The clients with the given ids (Long). */
	ArrayList getClientsByID(ArrayList clientIDs) throws ServerArchipelException;

	/** The customer's clients to invoice, by client number, from the minimum to the maximum number (all when -1). */
	ArrayList getClientsToInvoice(long customerID, long minClientNo, long maxClientNo, boolean cappedClientInvoice) throws ServerArchipelException;

	/** The cost center of the client's distribution point at the customer; null when it has none. */
	CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException;

	/** The last date up to which the client's rent is invoiced. */
	Date getLastClientRentdate(long clientID) throws ServerArchipelException;
}
