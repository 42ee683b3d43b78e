/*
 * Declares persistence of ContractProductAddBilling rows, with a load whose flag decides whether a
 * missing row is logged.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductAddBilling extends IPersistenceDelegate<ContractProductAddBilling> {

	PersistentObject load(ContractProductAddBilling product, boolean logNoDataFound) throws ServerArchipelException;
}
