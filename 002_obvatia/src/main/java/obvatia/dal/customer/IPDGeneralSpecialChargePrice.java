package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralSpecialChargePrice {

	void createInfo(GeneralSpecialChargePrice p0) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0, SelectionCriteria p1) throws ServerArchipelException;
}
