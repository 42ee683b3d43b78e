/*
 * Spring repository bean that answers a contract search field by handing the callback object and
 * selection criteria unchanged to the contract persistence delegate and returning its list as is;
 * it keeps no state of its own.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContract;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Loads the contracts for the table of a contract search field. */
@Repository
public class ContractTablePDHelper {

	private IPDContract pdContract;

	/** The contracts that the criteria select, as the search field lists them. */
	public ArrayList dynamicGetCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		return pdContract.getCollectionForSearchField(pl, sc);
	}

}
