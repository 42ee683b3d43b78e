/*
 * Declares persistence for AggSupplierOrderingTerms, adding an existence check by level and parent
 * id and a lookup by supplier product size id.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAggSupplierOrderingTerms extends IPersistenceDelegate<AggSupplierOrderingTerms> {

	boolean existActiveOrderingTermsForLevelParent(int level, long parentID) throws ServerArchipelException;
	AggSupplierOrderingTerms getActiveOrderingTermsForSupplierProductSize(long aggSupplierProductSizeID) throws ServerArchipelException;
}
