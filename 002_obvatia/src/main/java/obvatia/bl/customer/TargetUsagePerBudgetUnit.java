package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class TargetUsagePerBudgetUnit extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersistentObject budgetUnit;
	private Department department;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Object targetUsage;

	public TargetUsagePerBudgetUnit(long id) {
		super(id);
	}

	public TargetUsagePerBudgetUnit() {
	}

	public PersistentObject getBudgetUnit() {
		return budgetUnit;
	}

	public Department getDepartment() {
		return department;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public Object getTargetUsage() {
		return targetUsage;
	}

}
