/*
 * Stores a raw ArrayList, named contracts, against one contract ID in a single call.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantsPerRSContract {

	void storeAll(long contractID, ArrayList contracts) throws ServerArchipelException;
}
