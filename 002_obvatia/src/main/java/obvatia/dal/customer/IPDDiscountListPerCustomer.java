/*
 * Declares the data operations for per-customer discount lists: a filtered collection and a
 * ratification dialog query. Its confirm and delete methods accept the same DTOPriceRatification
 * list type the dialog query returns, so the dialog's rows can be passed straight back to them.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDDiscountListPerCustomer {

	void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, so each element must be cast by the caller.
	 */
	ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;
	List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException;
}
