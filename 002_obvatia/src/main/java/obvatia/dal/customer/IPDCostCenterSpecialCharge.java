/*
 * Manages the special charges of a cost center. It lists the charges still available or already
 * set, removes one for a cost center and customer, and stores a whole list, which it returns.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostCenterSpecialCharge {

	ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException;
	ArrayList getCostCenterSpecialCharges(long parentID) throws ServerArchipelException;
	void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException;
	ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList specialCharges) throws ServerArchipelException;
}
