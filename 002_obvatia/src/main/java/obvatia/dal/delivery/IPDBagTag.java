/*
 * Persistence delegate for BagTag that also reads the RouteControl of a bag tag by id and updates
 * a bag tag by id.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.BagTag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

	RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException;

	void updateSortedBagTag(long bagTagID) throws ServerArchipelException;
}
