package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralEmblemPrice {

	void createInfo(GeneralEmblemPrice washPrice) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long generalpricelistID, SelectionCriteria sc) throws ServerArchipelException;
}
