package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialCharge extends IPDPOChild<CustomerSpecialCharge> {

	ArrayList loadAll(long customerID, boolean active, boolean withPrices, boolean withInvoiceLineTypes, boolean withTaxGroup) throws ServerArchipelException;

	void removeCustomerSpecialChargeForProcessing(long customerID, long generalPriceListID) throws ServerArchipelException;

}
