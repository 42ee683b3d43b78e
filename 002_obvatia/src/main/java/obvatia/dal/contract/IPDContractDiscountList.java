package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractDiscountList {

	ContractDiscountList createOrUpdateGeneralDiscountListForContract(int p0, Contract p1, ArrayList p2) throws ServerArchipelException;
	boolean hasCustomerDiscountForRent(long p0, long p1) throws ServerArchipelException;
	boolean hasCustomerDiscountForWash(long p0, long p1) throws ServerArchipelException;
	void updateContractDiscountListsForExtendedContract(Contract p0, long p1, long p2) throws ServerArchipelException;
	void updateContractDiscountListsForTerminatedContract(Contract p0, long p1) throws ServerArchipelException;
}
