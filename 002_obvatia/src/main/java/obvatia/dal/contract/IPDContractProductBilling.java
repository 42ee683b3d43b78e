/*
 * Declares persistence of ContractProductBilling rows, plus per-contract-product queries (whether
 * billing exists, which compliancy rule it holds) and updates of the rule, from an add-billing row
 * or for all of a contract's products.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductBilling extends IPersistenceDelegate<ContractProductBilling> {

	boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException;
	int getBillingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException;
	void updateCompliancyRuleFromAddBilling(long contractProductAddBillingID, int compliancyRule) throws ServerArchipelException;
	void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException;
}
