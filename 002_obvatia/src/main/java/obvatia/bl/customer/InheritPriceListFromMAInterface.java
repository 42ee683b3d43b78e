package obvatia.bl.customer;

import obvatia.callback.CallbackObject;

public interface InheritPriceListFromMAInterface {

	void inheritPriceListMA(boolean add, boolean p1, boolean delete, CallbackObject pl, PriceListPerCustomer plpcOld, PriceListPerCustomer plpc);
}
