package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialChargeTogDef {

	Object loadAll(long generalpricelistID, long customerspecialchargeID) throws ServerArchipelException;
}
