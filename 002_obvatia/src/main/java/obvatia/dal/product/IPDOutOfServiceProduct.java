/*
 * Declares create, which returns a long id, and store for OutOfServiceProduct, with no load or
 * remove.
 */
package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOutOfServiceProduct {

	long create(OutOfServiceProduct obj) throws ServerArchipelException;
	void store(OutOfServiceProduct obj) throws ServerArchipelException;
}
