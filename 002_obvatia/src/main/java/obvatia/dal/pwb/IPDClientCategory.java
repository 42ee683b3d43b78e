package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * What the categories under which a customer's residents (clients) are invoiced are used for (table
 * CLIENTCATEGORYOPTION: per customer and {@link obvatia.bl.pwb.ClientCategory}, the options selected).
 */
public interface IPDClientCategory {

	/**
	 * The options selected for the customer's client category: index n (0 wash, 1 rent, 2 labels, 3 sales, 4 weight)
	 * holds Boolean.TRUE when option n is selected and null when it is not; with onlyActive only the options marked
	 * active count.
	 */
	Boolean[] getAllUsedForOptionSelectedPerClientCategory(long customerID, long clientCategoryID, boolean onlyActive)
			throws ServerArchipelException;
}
