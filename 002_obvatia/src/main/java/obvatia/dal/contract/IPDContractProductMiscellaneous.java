package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductMiscellaneous extends IPersistenceDelegate<ContractProductMiscellaneous> {

	boolean isEANNumberUnique(long p0, long p1, long p2) throws ServerArchipelException;
	boolean isNANNumberUnique(long p0, long p1, long p2, long p3) throws ServerArchipelException;
	void updateContractProductsMiscForTerminatedContract(Contract p0, long p1, long p2, long p3) throws ServerArchipelException;
}
