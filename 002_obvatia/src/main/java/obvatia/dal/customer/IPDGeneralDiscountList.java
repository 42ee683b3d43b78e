package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralDiscountList extends IPersistenceDelegate<GeneralDiscountList> {

	void confirmRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int p0, long p1) throws ServerArchipelException;
	ArrayList loadBothDiscountlists(SelectionCriteria p0, long p1) throws ServerArchipelException;
}
