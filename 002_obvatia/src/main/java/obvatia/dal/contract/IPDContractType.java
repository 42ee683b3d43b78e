/*
 * Declares the generic persistence delegate for ContractType, with no methods of its own.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractType;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContractType extends IPersistenceDelegate<ContractType> {

}
