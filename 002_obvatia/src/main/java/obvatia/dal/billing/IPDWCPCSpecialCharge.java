/*
 * Persistence contract for WCPC special charges as child objects, adding removal of all those of
 * one weighing category per customer.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWCPCSpecialCharge extends IPDPOChild<WCPCSpecialCharge> {

	void removeAll(long weighingCategoryPerCustomerID, boolean checkInvoiced) throws ServerArchipelException;

}
