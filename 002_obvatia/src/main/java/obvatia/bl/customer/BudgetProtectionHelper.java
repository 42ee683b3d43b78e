package obvatia.bl.customer;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;
import org.springframework.stereotype.Service;

@Service
public class BudgetProtectionHelper {

	public void actionsBeforeStoreCustomer(Customer p0) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.actionsBeforeStoreCustomer");
	}

	public void actionsBeforeStoreProduct(Product p0) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.actionsBeforeStoreProduct");
	}

	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection p0) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.calculateCustomerGarmentInsuranceForBudgetProtection");
	}

	public CustomerBudgetProtection enforceCustomerBudgetProtection(long p0, ContractComponentBgProtection p1) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.enforceCustomerBudgetProtection");
	}

	public DistribPointBgProtection getDistribPointBGProtectionFromCustomer(DistributionPoint p0) {
		throw new UnsupportedOperationException("BudgetProtectionHelper.getDistribPointBGProtectionFromCustomer");
	}

}
