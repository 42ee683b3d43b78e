/*
 * Holds one weighing ticket line as a persistent object. It records the department and
 * distribution point the line is booked to, its weighing category, its gross and tare weights, and
 * a flag read through isNoDepartmentBudget. Instances are created empty or with an id handed to
 * PersistentObject, then filled through the setters.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class WeighingTicketLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Department department;
	private DistributionPoint distributionPoint;
	/**
	 * Both weights are stored exactly as given. This class applies no unit, no range and no
	 * relation between gross and tare.
	 */
	private double grossWeight;
	private boolean isNoDepartmentBudget;
	private double tareWeight;
	private PersistentObjectDesc weighingCategory;

	public WeighingTicketLine() {
	}

	public WeighingTicketLine(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public PersistentObjectDesc getWeighingCategory() {
		return weighingCategory;
	}

	public boolean isNoDepartmentBudget() {
		return isNoDepartmentBudget;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public void setWeighingCategory(PersistentObjectDesc weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
