/*
 * Declares one removal, keyed by product, size and supplier product size ids.
 */
package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSizePerSupProduct {

	void removeProductSizePerSupProduct(long productID, long sizeID, long supplierProductSizeID) throws ServerArchipelException;
}
