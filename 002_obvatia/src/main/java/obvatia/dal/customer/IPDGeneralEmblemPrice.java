/*
 * Persists GeneralEmblemPrice and adds a loadAll that returns a typed list for one general price
 * list ID and selection criteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralEmblemPrice extends IPersistenceDelegate<GeneralEmblemPrice> {

	ArrayList<GeneralEmblemPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
