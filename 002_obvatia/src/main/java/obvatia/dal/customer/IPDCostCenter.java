package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostCenter extends IPersistenceDelegate<CostCenter> {

	void connectUnlinkedCostCentersToCostCenterGroup(long p0) throws ServerArchipelException;
	boolean customerHasCostCenterSpecificSpecialCharge(long p0) throws ServerArchipelException;
	boolean existsCostCenterOverview(long p0, int p1) throws ServerArchipelException;
	boolean existsCostCenterWithAddress(long p0) throws ServerArchipelException;
	ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long p0, long p1) throws ServerArchipelException;
	ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long p0, long p1) throws ServerArchipelException;
	ArrayList getCostCenterOverview(long p0, int p1) throws ServerArchipelException;
	ArrayList<CostCenter> getInfoCollection(long p0) throws ServerArchipelException;
	ArrayList<CostCenter> getInfoCollection(long p0, boolean p1, long p2) throws ServerArchipelException;
}
