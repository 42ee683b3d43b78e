/*
 * Holds a quality grade's code, priority, valuation method and whether it marks new garments. It
 * also offers a static choice of the default grade from a customer and a reason code.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

public class QualityGrade extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean isNewGarment;
	private int priority;
	private int stockValuationMethod;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	/**
	 * The grade that a garment issued to the wearer gets by default: for a first issue the customer's grade of first
	 * issues, where it has one, else the customer's grade (null when it has none).
	 */
	public static QualityGrade determineDefaultGrade(long productID, long sizeDefinitionID, Customer customer, WearerEmployment wearerEmployment, ReasonCode reasonCode) {
		// customer is dereferenced on every path, so it must not be null. The first-issue grade
		// wins only when all three conditions hold. Otherwise, for example with a null reason code
		// or a customer without a first-issue grade, the customer's own grade is returned.
		if (reasonCode != null && reasonCode.isFirstIssue() && customer.getFirstIssueGrade() != null)
			return customer.getFirstIssueGrade();
		return customer.getQualityGrade();
	}

	public String getCode() {
		return code;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public boolean isNewGarment() {
		return isNewGarment;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNewGarment(boolean isNewGarment) {
		this.isNewGarment = isNewGarment;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}
}
