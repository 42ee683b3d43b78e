package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {

	boolean isPriceForVolume1(long productID, long sizeDefinitionID, long gplID, long gspID, int mode) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long generalpricelistID, SelectionCriteria sc) throws ServerArchipelException;
}
