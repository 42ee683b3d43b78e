package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class InvoiceClusterTablePDHelper {

	public ArrayList getDynamicCollection(SelectionCriteria p0, PDCustomer p1) {
		throw new UnsupportedOperationException("InvoiceClusterTablePDHelper.getDynamicCollection");
	}

}
