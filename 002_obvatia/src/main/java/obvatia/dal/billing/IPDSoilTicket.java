/*
 * Persistence contract for soil tickets: the generic delegate operations, plus deleting every
 * ticket of an invoice number and updating the route control and stop for an invoice number.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilTicket extends IPersistenceDelegate<SoilTicket> {

	void deleteSoilTickets(long invoiceNumber) throws ServerArchipelException;
	void updateRouteControl(long invoiceNumber, RouteControl routeControl, Stop stop) throws ServerArchipelException;

}
