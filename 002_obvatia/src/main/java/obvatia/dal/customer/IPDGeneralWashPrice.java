/*
 * Persists GeneralWashPrice and adds a loadAll that returns a typed list for one general price
 * list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralWashPrice extends IPersistenceDelegate<GeneralWashPrice> {

	ArrayList<GeneralWashPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
