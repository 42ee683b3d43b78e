/*
 * Persists GeneralWeightPrice and adds a loadAll that returns a typed list for a general price
 * list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralWeightPrice extends IPersistenceDelegate<GeneralWeightPrice> {

	ArrayList<GeneralWeightPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
