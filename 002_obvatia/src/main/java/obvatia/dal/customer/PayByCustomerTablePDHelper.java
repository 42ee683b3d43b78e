package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

public class PayByCustomerTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria p0) {
		throw new UnsupportedOperationException("PayByCustomerTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
