package obvatia.dal.pwb;

import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link UniqueResidentialItem}.
 */
public interface IPDUniqueResidentialItem extends IPersistenceDelegate<UniqueResidentialItem> {

	/**
	 * The residential items matching the criteria and filters for the web portal; with countOnly a list
	 * holding only their number (an Integer).
	 */
	List getUniqueGarmentsForWeb(SelectionCriteria sc, List filters, boolean countOnly) throws ServerArchipelException;
}
