/*
 * Follows the same shape as the contract PO import interface, for invoice line types: an
 * int-returning direct process and a String-keyed reprocess.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDImp_ContractPOInvLineType {

	int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException;
	void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException;
}
