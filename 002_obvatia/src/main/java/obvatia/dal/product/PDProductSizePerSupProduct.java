/*
 * Removes links between laundry product sizes and supplier product sizes by passing the request to
 * PDAggSupplierProductSize; this class has no table logic of its own.
 */
package obvatia.dal.product;

import org.springframework.stereotype.Repository;
import obvatia.exceptions.ServerArchipelException;

/** The links of the laundry's product sizes to the supplier product sizes that supply them (PRODSIZEAGGSUPPLPRODSIZE). */
@Repository
public class PDProductSizePerSupProduct implements IPDProductSizePerSupProduct {

	private PDAggSupplierProductSize pdAggSupplierProductSize;

	/** Unlinks the laundry's product in the size from the supplier product size. */
	@Override
	public void removeProductSizePerSupProduct(long productID, long sizeID, long supplierProductSizeID) throws ServerArchipelException {
		// The product and size pick the laundry side of the link, and the third key picks the
		// supplier side.
		pdAggSupplierProductSize.unlinkLaundryProductSize(productID, sizeID, supplierProductSizeID);
	}
}
