/*
 * Processes one imported contract PO record for a user, returning an int, and reprocesses records
 * named in an ID String.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDImp_ContractPO {

	int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException;
	void reprocessImp_ContractPO(String ids) throws ServerArchipelException;
}
