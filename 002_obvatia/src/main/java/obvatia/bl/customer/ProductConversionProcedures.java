package obvatia.bl.customer;

import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ProductConversionProcedures {

	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, boolean testRun, int customerSelection, long customerId) {
		throw new UnsupportedOperationException("ProductConversionProcedures.convertProductsForCustomer");
	}

}
