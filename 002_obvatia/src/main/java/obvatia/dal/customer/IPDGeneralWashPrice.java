package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralWashPrice extends IPersistenceDelegate<GeneralWashPrice> {

	ArrayList<StandardDeliveryLine> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException;
}
