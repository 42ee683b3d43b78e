package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PayByCustomerTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria p0) {
		throw new UnsupportedOperationException("PayByCustomerTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
