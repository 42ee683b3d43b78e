package obvatia.bl.customer;

import obvatia.callback.CallbackObject;

public interface InheritPriceListFromMAInterface {

	void inheritPriceListMA(boolean p0, boolean p1, boolean p2, CallbackObject p3, PriceListPerCustomer p4, PriceListPerCustomer p5);
}
