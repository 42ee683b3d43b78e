/*
 * A persistent target usage for a budget unit. It is narrowed by department, product, size and
 * finishing method, and limited by a start and an end date. TargetUsagePerBudgetUnitDTO converts
 * it to and from flat ids and numbers.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class TargetUsagePerBudgetUnit extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as plain PersistentObject, so any persistent object fits; the DTO builds a bare
	 * PersistentObject from the id.
	 */
	private PersistentObject budgetUnit;
	private Department department;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Both dates are stored as given; no order between them is checked.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Typed as Object. Only Number values survive conversion to the DTO; anything else becomes
	 * null there.
	 */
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

	public void setBudgetUnit(PersistentObject budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setTargetUsage(Object targetUsage) {
		this.targetUsage = targetUsage;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
