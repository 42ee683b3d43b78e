/*
 * Extends the generic persistence delegate for GeneralDiscountList with a ratification dialog
 * query and a combined load that takes selection criteria and a contract ID. Its confirm and
 * delete pair takes the same DTOPriceRatification list as the per-customer discount list.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralDiscountList extends IPersistenceDelegate<GeneralDiscountList> {

	void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	/**
	 * Price type comes first and the list ID second, the reverse of the customer-first order in
	 * the per-customer discount query.
	 */
	List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException;
	ArrayList loadBothDiscountlists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException;
}
