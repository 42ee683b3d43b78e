package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostCenterSpecialCharge {

	ArrayList getAllAvailableCostCenterSpecialCharges(long p0) throws ServerArchipelException;
	ArrayList getCostCenterSpecialCharges(long p0) throws ServerArchipelException;
	void removeCostCenterSpecialCharge(long p0, long p1, long p2) throws ServerArchipelException;
	ArrayList storeAllCostCenterSpecialCharges(long p0, long p1, ArrayList p2) throws ServerArchipelException;
}
