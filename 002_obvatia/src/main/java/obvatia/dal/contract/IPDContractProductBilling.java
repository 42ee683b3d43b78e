package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductBilling extends IPersistenceDelegate<ContractProductBilling> {

	boolean existsBillingForContractProduct(long p0) throws ServerArchipelException;
	int getBillingCompliancyRuleForContractProduct(long p0) throws ServerArchipelException;
	void updateCompliancyRuleFromAddBilling(long p0, int p1) throws ServerArchipelException;
	void updateCompliancyRulePricingForAllContractProducts(long p0, int p1) throws ServerArchipelException;
}
