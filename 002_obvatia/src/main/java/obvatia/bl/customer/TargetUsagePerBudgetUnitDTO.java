/*
 * Converts between a TargetUsagePerBudgetUnit and a flat form of primitive ids and long dates. For
 * ids above zero, the two static methods undo each other. toTargetUsagePerBudgetUnit turns each id
 * into a new object built from that id alone. toTargetUsagePerBudgetUnitDTO reads the ids back and
 * writes 0 for a missing reference.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;

/**
 * A target usage per budget unit as the web portal sends and receives it: the ids of its budget unit, department,
 * product, size and finishing method, its dates as numbers and its target usage (null when it has none).
 */
public class TargetUsagePerBudgetUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied straight into the entity's id with no positivity check, unlike the reference ids.
	 */
	private long id;
	private long budgetUnitID;
	private long departmentID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private long startDate;
	private long endDate;
	/**
	 * Boxed so that a missing value can be null rather than 0.
	 */
	private Double targetUsage;

	public static TargetUsagePerBudgetUnit toTargetUsagePerBudgetUnit(TargetUsagePerBudgetUnitDTO dto) {
		// The new references are built from their id constructors alone; none of their other
		// fields are filled here.
		TargetUsagePerBudgetUnit tubu = new TargetUsagePerBudgetUnit(dto.getId());
		// An id of 0 or less means no reference and becomes null. For example, departmentID 0
		// leaves the department null, and 12 gives a Department with id 12.
		tubu.setBudgetUnit(dto.getBudgetUnitID() > 0 ? new PersistentObject(dto.getBudgetUnitID()) : null);
		tubu.setDepartment(dto.getDepartmentID() > 0 ? new Department(dto.getDepartmentID()) : null);
		tubu.setProduct(dto.getProductID() > 0 ? new Product(dto.getProductID()) : null);
		tubu.setSizeDefinition(dto.getSizeDefinitionID() > 0 ? new SizeDefinition(dto.getSizeDefinitionID()) : null);
		tubu.setFinishingMethod(dto.getFinishingMethodID() > 0 ? new FinishingMethod(dto.getFinishingMethodID()) : null);
		// Dates go through ABSUtil, which alone decides how each long is read.
		tubu.setStartDate(ABSUtil.fromLongToDate(dto.getStartDate()));
		tubu.setEndDate(ABSUtil.fromLongToDate(dto.getEndDate()));
		// The Double is stored as the entity's Object value unchanged, null included.
		tubu.setTargetUsage(dto.getTargetUsage());
		return tubu;
	}

	public static TargetUsagePerBudgetUnitDTO toTargetUsagePerBudgetUnitDTO(TargetUsagePerBudgetUnit tubu) {
		TargetUsagePerBudgetUnitDTO dto = new TargetUsagePerBudgetUnitDTO();
		dto.setId(tubu.getID());
		// A null reference writes 0, which toTargetUsagePerBudgetUnit reads back as null.
		dto.setBudgetUnitID(tubu.getBudgetUnit() != null ? tubu.getBudgetUnit().getID() : 0);
		dto.setDepartmentID(tubu.getDepartment() != null ? tubu.getDepartment().getID() : 0);
		dto.setProductID(tubu.getProduct() != null ? tubu.getProduct().getID() : 0);
		dto.setSizeDefinitionID(tubu.getSizeDefinition() != null ? tubu.getSizeDefinition().getID() : 0);
		dto.setFinishingMethodID(tubu.getFinishingMethod() != null ? tubu.getFinishingMethod().getID() : 0);
		dto.setStartDate(ABSUtil.fromDateToLong(tubu.getStartDate()));
		dto.setEndDate(ABSUtil.fromDateToLong(tubu.getEndDate()));
		// Any Number is widened to double, e.g. an Integer 3 becomes 3.0; a null or non-Number
		// value becomes null.
		dto.setTargetUsage(tubu.getTargetUsage() instanceof Number ? Double.valueOf(((Number) tubu.getTargetUsage()).doubleValue()) : null);
		return dto;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBudgetUnitID() {
		return budgetUnitID;
	}

	public void setBudgetUnitID(long budgetUnitID) {
		this.budgetUnitID = budgetUnitID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public Double getTargetUsage() {
		return targetUsage;
	}

	public void setTargetUsage(Double targetUsage) {
		this.targetUsage = targetUsage;
	}

}
