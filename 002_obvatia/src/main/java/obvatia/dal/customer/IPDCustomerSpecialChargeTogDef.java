package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialChargeTogDef {

	Object loadAll(long p0, long p1) throws ServerArchipelException;
}
