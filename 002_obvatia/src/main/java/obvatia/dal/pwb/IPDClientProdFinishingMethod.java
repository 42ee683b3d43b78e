/*
 * Declares storage for ClientProdFinishingMethod rows keyed by product and finishing method
 * together with a client or customer. It lists the matching ids, removes all of a customer's rows
 * for a product and finishing method, and runs an update with an old and a new finishing method
 * before a removal.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientProdFinishingMethod}.
 */
public interface IPDClientProdFinishingMethod extends IPersistenceDelegate<ClientProdFinishingMethod> {

	void removeAllForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;

	ArrayList<Long> getALLClientProductFinishingMethodFilter(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;

	void updateURIBeforeRemove(long clientID, long productID, long oldFinishingMethodID, long newFinishingMethodID) throws ServerArchipelException;

	ArrayList<Long> getFinishingMethodIDs(long clientID, long productID) throws ServerArchipelException;

}
