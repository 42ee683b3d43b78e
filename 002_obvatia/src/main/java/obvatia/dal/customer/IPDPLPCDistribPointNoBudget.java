/*
 * Persists PLPCDistribPointNoBudget. It reads budget products by customer, distribution point and
 * department, and writes them back per distribution point as DTO lists.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPLPCDistribPointNoBudget extends IPersistenceDelegate<PLPCDistribPointNoBudget> {

	/**
	 * Returns an ArrayList even when countOnly is set, so callers must know what it holds in each
	 * mode.
	 */
	ArrayList getPLPCBudgetProducts(long customerID, long distributionPointID, long departmentID, boolean countOnly) throws ServerArchipelException;
	void updatePLPCBudgetProducts(long distributionPointID, ArrayList<DTOBudgetProductsPerConsPoint> budgetProducts) throws ServerArchipelException;
}
