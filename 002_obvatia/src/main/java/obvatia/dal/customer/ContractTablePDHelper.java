package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ContractTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) {
		throw new UnsupportedOperationException("ContractTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
