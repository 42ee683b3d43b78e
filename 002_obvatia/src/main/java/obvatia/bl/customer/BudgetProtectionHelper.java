package obvatia.bl.customer;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;
import org.springframework.stereotype.Service;

@Service
public class BudgetProtectionHelper {

	public void actionsBeforeStoreCustomer(Customer customer) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.actionsBeforeStoreCustomer");
	}

	public void actionsBeforeStoreProduct(Product product) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.actionsBeforeStoreProduct");
	}

	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection customerBGProtection) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.calculateCustomerGarmentInsuranceForBudgetProtection");
	}

	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.enforceCustomerBudgetProtection");
	}

	public DistribPointBgProtection getDistribPointBGProtectionFromCustomer(DistributionPoint dip) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.getDistribPointBGProtectionFromCustomer");
	}

}
