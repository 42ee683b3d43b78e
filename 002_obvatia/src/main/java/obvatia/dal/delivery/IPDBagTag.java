package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.BagTag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

	RouteControl getBagTagRouteControl(long iD) throws ServerArchipelException;

	void updateSortedBagTag(long iD) throws ServerArchipelException;
}
