/*
 * A single callback that receives the old and new PriceListPerCustomer together with add, update
 * and delete flags.
 */
package obvatia.bl.customer;

import obvatia.callback.CallbackObject;

public interface InheritPriceListFromMAInterface {

	void inheritPriceListMA(boolean add, boolean update, boolean delete, CallbackObject pl, PriceListPerCustomer plpcOld, PriceListPerCustomer plpc);
}
