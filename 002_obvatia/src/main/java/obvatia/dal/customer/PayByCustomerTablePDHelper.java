package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PayByCustomerTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc) {
		throw new UnsupportedOperationException("PayByCustomerTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
