/*
 * Extends the generic persistence delegate for ProductGroup with customer and web collections,
 * both of which take a web-user language id and a plant language id, and with a lookup of the
 * group that one product belongs to.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup> {

	ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;
	ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;
	ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException;
}
