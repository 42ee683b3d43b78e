/*
 * Persists GeneralRentPrice and adds a loadAll that returns a typed list for one general price
 * list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralRentPrice extends IPersistenceDelegate<GeneralRentPrice> {

	ArrayList<GeneralRentPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
