package obvatia.dal.billing;

import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWCPCSpecialCharge extends IPersistenceDelegate<WCPCSpecialCharge> {

	void removeAll(long weighingCategoryPerCustomerID, boolean checkInvoiced) throws ServerArchipelException;

}
