/*
 * Persistence contract for contract billing comments, adding a lookup of the comments of one
 * contract by an int type.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractBillingComments extends IPersistenceDelegate<ContractBillingComments> {

	ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException;
}
