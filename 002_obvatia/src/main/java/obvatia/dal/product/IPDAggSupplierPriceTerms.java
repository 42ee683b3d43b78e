/*
 * Declares persistence for AggSupplierPriceTerms, adding an existence check by level and parent id
 * and a lookup by product, size and supplier ids.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAggSupplierPriceTerms extends IPersistenceDelegate<AggSupplierPriceTerms> {

	boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException;
	AggSupplierPriceTerms getActivePriceTermsForProductSize(long productID, long sizeID, long supplierID) throws ServerArchipelException;
}
