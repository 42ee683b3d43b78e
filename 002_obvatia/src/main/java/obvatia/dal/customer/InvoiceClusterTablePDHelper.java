package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class InvoiceClusterTablePDHelper {

	public ArrayList getDynamicCollection(SelectionCriteria sc, PDCustomer pdCustomer) {
		throw new UnsupportedOperationException("InvoiceClusterTablePDHelper.getDynamicCollection");
	}

}
