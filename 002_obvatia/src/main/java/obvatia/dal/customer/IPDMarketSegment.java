/*
 * Offers two read-only queries, a general collection and one for combo boxes. Both filter by
 * SelectionCriteria and return raw ArrayLists.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDMarketSegment {

	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
}
