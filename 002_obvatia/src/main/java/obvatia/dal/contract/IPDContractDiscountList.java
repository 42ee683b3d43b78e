/*
 * Persistence contract for a contract's discount lists: a general list per price type, created or
 * updated from a discount list that is not typed, checks for a customer's rent and wash discounts,
 * and updates when the contract is extended or terminated.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractDiscountList {

	ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException;
	boolean hasCustomerDiscountForRent(long contractID, long customerID) throws ServerArchipelException;
	boolean hasCustomerDiscountForWash(long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Extending takes the old and new end dates, both as long values; terminating takes only the
	 * new termination date.
	 */
	void updateContractDiscountListsForExtendedContract(Contract contract, long contractEndDate, long newEndDateLong) throws ServerArchipelException;
	void updateContractDiscountListsForTerminatedContract(Contract contract, long newTerminationDateLong) throws ServerArchipelException;
}
