/*
 * Declares persistence of ContractProductMiscellaneous rows, with checks that an EAN number, or a
 * NAN number for a product, is unique within a contract for a given contract product, and an
 * update of these rows for a terminated contract with its lost reason and competitor.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductMiscellaneous extends IPersistenceDelegate<ContractProductMiscellaneous> {

	boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException;
	boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber) throws ServerArchipelException;
	void updateContractProductsMiscForTerminatedContract(Contract contract, long newTerminationDateLong, long lostReasonCodeID, long lostCompetitorID) throws ServerArchipelException;
}
