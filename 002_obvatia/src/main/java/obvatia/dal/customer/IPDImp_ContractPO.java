package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDImp_ContractPO {

	int processDirectImp_ContractPO(long p0, long p1) throws ServerArchipelException;
	void reprocessImp_ContractPO(String p0) throws ServerArchipelException;
}
