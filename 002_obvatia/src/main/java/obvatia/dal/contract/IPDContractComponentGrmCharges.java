/*
 * Read-only contract that answers one yes-or-no question about a contract, given its id.
 */
package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

public interface IPDContractComponentGrmCharges {

	boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException;
}
