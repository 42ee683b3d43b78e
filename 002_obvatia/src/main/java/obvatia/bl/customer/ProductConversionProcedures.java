package obvatia.bl.customer;

import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ProductConversionProcedures {

	public void convertProductsForCustomer(CallbackObject p0, String p1, boolean p2, int p3, long p4) {
		throw new UnsupportedOperationException("ProductConversionProcedures.convertProductsForCustomer");
	}

}
