package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralRepairPrice {

	void createInfo(GeneralRepairPrice p0) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0, SelectionCriteria p1) throws ServerArchipelException;
}
