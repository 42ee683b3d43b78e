package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientCategory}: the categories
 * under which a customer's residents (clients) are invoiced.
 */
public interface IPDClientCategory extends IPersistenceDelegate<ClientCategory> {

	/**
	 * What the customer's client category is used for: index n holds Boolean.TRUE when option n (the
	 * CLIENTCATEGORYOPTION rows of the category: 0 wash, 1 rent, 2 labels, 3 sales, 4 weight) is selected and null when
	 * it is not; with onlyActive only the options active today.
	 */
	Boolean[] getAllUsedForOptionSelectedPerClientCategory(long customerID, long clientCategoryID, boolean onlyActive)
			throws ServerArchipelException;
}
