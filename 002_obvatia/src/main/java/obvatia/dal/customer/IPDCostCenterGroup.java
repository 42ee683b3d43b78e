/*
 * Cost center group persistence delegate that adds a typed list of a customer's groups.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostCenterGroup extends IPersistenceDelegate<CostCenterGroup> {

	ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException;
}
