package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDDiscountListPerCustomer {

	void confirmRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria p0, boolean p1) throws ServerArchipelException;
	List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long p0, int p1) throws ServerArchipelException;
}
