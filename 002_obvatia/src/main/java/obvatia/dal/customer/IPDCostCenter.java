/*
 * Cost center persistence delegate. Besides the generic operations, it links a customer's unlinked
 * cost centers to a cost center group. It answers existence checks: a cost-center-specific special
 * charge, an overview for a customer number and type, and use of an address. It lists cost centers
 * per customer, per group or per web user, and builds the overview list. It also finds the first
 * cost center of a product list line's distribution points.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.ProductListPerCustomer;

public interface IPDCostCenter extends IPersistenceDelegate<CostCenter> {

	void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException;
	boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException;
	boolean existsCostCenterOverview(long customerNumber, int overviewType) throws ServerArchipelException;
	boolean existsCostCenterWithAddress(long addressID) throws ServerArchipelException;
	ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException;
	ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException;
	ArrayList getCostCenterOverview(long customerNumber, int overviewType) throws ServerArchipelException;
	ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException;
	ArrayList<CostCenter> getInfoCollection(long customerID, boolean additionalInfo, long costCenterGroupID) throws ServerArchipelException;

	/** The first cost center (by code) of the distribution points that carry the product list line; null when none has one. */
	CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;
}
