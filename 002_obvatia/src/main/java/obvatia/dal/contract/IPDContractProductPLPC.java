/*
 * Declares the generic persistence delegate for ContractProductPLPC, with no methods of its own.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContractProductPLPC extends IPersistenceDelegate<ContractProductPLPC> {

}
