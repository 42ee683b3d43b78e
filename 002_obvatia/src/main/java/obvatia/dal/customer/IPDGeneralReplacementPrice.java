package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralReplacementPrice extends IPersistenceDelegate<GeneralReplacementPrice> {

	ArrayList<StandardDeliveryLine> loadAll(long generalpricelistID, SelectionCriteria sc) throws ServerArchipelException;
}
