package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralWeightPrice {

	void createInfo(GeneralWeightPrice washPrice) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long generalpricelistID, SelectionCriteria sc) throws ServerArchipelException;
}
