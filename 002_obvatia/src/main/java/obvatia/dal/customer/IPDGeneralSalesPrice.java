package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {

	boolean isPriceForVolume1(long p0, long p1, long p2, long p3, int p4) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0, SelectionCriteria p1) throws ServerArchipelException;
}
