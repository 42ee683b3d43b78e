package obvatia.dal.ors;

import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link OrderedUsedORPack}.
 */
public interface IPDOrderedUsedORPack extends IPersistenceDelegate<OrderedUsedORPack> {

	/**
	 * The OR packs ordered and used matching the criteria, described in the language, for the web portal.
	 */
	ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException;
}
