/*
 * Keeps a customer's garment-insurance number in step with its budget protection. Before a
 * customer is stored, the protection's db flag decides whether its row is removed, created or
 * updated, and the insurance number is rebuilt from the protection's components. Protections are
 * found by customer id through the DAL, copied from a contract component onto the customer, or
 * turned into a new distribution point's protection.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Service;

/**
 * The budget protection of customers and their distribution points: which of its components (material maintenance,
 * garment maintenance, setup, loss, repair) a customer's protection covers.
 */
@Service
public class BudgetProtectionHelper {

	/**
	 * Reads and writes CustomerBudgetProtection rows; every lookup and save in this class goes
	 * through it.
	 */
	private IPDCustomerBudgetProtection pdCustomerBudgetProtection;
	private IPDProduct pdProduct;

	/**
	 * Before the customer is stored: gives it the garment insurance that its budget protection makes (11111, no
	 * component, when the protection is deleted, as a new customer gets it) and saves the protection by its db flag.
	 */
	public void actionsBeforeStoreCustomer(Customer customer) throws ServerArchipelException {
		// The customer must carry a protection object, because its db flag is read at once.
		CustomerBudgetProtection protection = customer.getCustomerBudgetProtection();
		if (protection.getDbFlag() == 'D') {
			customer.setGarmentInsurance(11111);
			pdCustomerBudgetProtection.remove(protection);
		} else {
			// Any flag other than 'D' rebuilds the insurance number; a flag that is neither 'I'
			// nor 'U' leaves the row untouched.
			customer.setGarmentInsurance(calculateCustomerGarmentInsuranceForBudgetProtection(protection));
			if (protection.getDbFlag() == 'I') {
				pdCustomerBudgetProtection.create(protection);
			} else if (protection.getDbFlag() == 'U') {
				pdCustomerBudgetProtection.store(protection);
			}
		}
	}

	/**
	 * Before a linen product is stored (ProductMgr asks for those of merchandise type 1): without material maintenance
	 * protection, its product-list lines keep no material maintenance percentage of their own or of the customer's
	 * (-999), so that none is billed for them.
	 */
	public void actionsBeforeStoreProduct(Product product) throws ServerArchipelException {
		// Any value other than 1, including 0, counts as no protection.
		if (product.getMaterialMaintenanceProtection() != 1) {
			pdProduct.removeMaterialMaintenancePercentageOfProductLines(product.getID());
		}
	}

	/**
	 * The garment insurance that the budget protection makes: a digit per component, in the order of their numbers
	 * (material maintenance, garment maintenance, setup, loss, repair), 2 when the protection covers it and 1 when not;
	 * 11111 covers none. Material maintenance is covered when it has a percentage.
	 */
	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection customerBGProtection) {
		// Each component shifts the number one decimal place and adds its digit, so five digits
		// never exceed 22222. Example: percentage 5, maintenance on, setup off, loss on, repair
		// off gives 2, 22, 221, 2212, 22121.
		int insurance = 0;
		// The array order fixes the digit positions; reordering it changes the number computed for
		// every protection.
		for (boolean covered : new boolean[] { customerBGProtection.getMaterialMaintenacePercentage() > 0, customerBGProtection.isGarmentMaintenance(),
				customerBGProtection.isGarmentSetup(), customerBGProtection.isGarmentLoss(), customerBGProtection.isGarmentRepair() }) {
			insurance = insurance * 10 + (covered ? 2 : 1);
		}
		return insurance;
	}

	/**
	 * The contract component's garment maintenance, setup, loss and repair become those of the customer's budget
	 * protection, which is made when the customer has none; returns the stored protection.
	 */
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection)
			throws ServerArchipelException {
		CustomerBudgetProtection protection = findCustomerBudgetProtection(customerID);
		boolean isNew = protection == null;
		if (isNew) {
			protection = new CustomerBudgetProtection(customerID);
		}
		// Only the four garment flags are copied; the material maintenance percentage keeps its
		// stored value, or whatever a new CustomerBudgetProtection starts with.
		protection.setGarmentMaintenance(contractComponentBgProtection.isGarmentMaintenance());
		protection.setGarmentSetup(contractComponentBgProtection.isGarmentSetup());
		protection.setGarmentLoss(contractComponentBgProtection.isGarmentLoss());
		protection.setGarmentRepair(contractComponentBgProtection.isGarmentRepair());
		// A protection that was found is updated rather than created, so a repeated call stores
		// over the same protection instead of adding another.
		if (isNew) {
			pdCustomerBudgetProtection.create(protection);
		} else {
			pdCustomerBudgetProtection.store(protection);
		}
		return protection;
	}

	/**
	 * The budget protection that a new distribution point takes from its department's customer: the components that the
	 * customer's protection covers, for the point's department. Null when the customer has none.
	 */
	public DistribPointBgProtection getDistribPointBGProtectionFromCustomer(DistributionPoint dip) throws ServerArchipelException {
		// A point without a department gets no protection.
		Customer customer = dip.getDepartment() == null ? null : dip.getDepartment().getCustomer();
		if (customer == null) {
			return null;
		}
		// The protection already on the customer object is preferred, so its unsaved changes win
		// over the stored row.
		CustomerBudgetProtection protection = customer.getCustomerBudgetProtection() != null ? customer.getCustomerBudgetProtection()
				: findCustomerBudgetProtection(customer.getID());
		if (protection == null) {
			return null;
		}
		DistribPointBgProtection distribPointProtection = new DistribPointBgProtection();
		// Only the department is set; the distribution point itself is not attached to the result.
		distribPointProtection.setDepartment(dip.getDepartment());
		// A percentage of 0 or below gives no material maintenance.
		distribPointProtection.setMaterialMaintenance(protection.getMaterialMaintenacePercentage() > 0);
		distribPointProtection.setGarmentMaintenance(protection.isGarmentMaintenance());
		distribPointProtection.setGarmentSetup(protection.isGarmentSetup());
		distribPointProtection.setGarmentLoss(protection.isGarmentLoss());
		distribPointProtection.setGarmentRepair(protection.isGarmentRepair());
		return distribPointProtection;
	}

	/** The customer's stored budget protection, null when it has none. */
	private CustomerBudgetProtection findCustomerBudgetProtection(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		ArrayList protections = pdCustomerBudgetProtection.getCollection(sc);
		// When several rows match, only the first one returned is used.
		return protections.isEmpty() ? null : (CustomerBudgetProtection) protections.get(0);
	}

}
