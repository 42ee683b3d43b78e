/*
 * Persistent issue history line of a wearer employment. Product and size are held only as
 * PersistentObjectDesc references. It also keeps the distribution point, processing business unit,
 * reason code, assign date and in-circulation date, quantity, amount, preparation charge and an
 * int issue status. All are plain bean properties without checks. Nothing here derives the amount
 * or the preparation charge from each other or from the quantity.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Date;

public class IssueHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A double, so the stored value is subject to binary floating-point rounding.
	 */
	private double amount;
	/**
	 * A java.sql.Date, set independently of inCircDate; any order of the two dates is accepted.
	 */
	private Date assignDate;
	private DistributionPoint distributionPoint;
	private Date inCircDate;
	/**
	 * An int code whose values are neither defined nor checked in this class.
	 */
	private int issueStatus;
	/**
	 * Stored apart from amount; setting one never changes the other.
	 */
	private double prepCharge;
	/**
	 * The business unit that processed the issue, kept separate from the distribution point.
	 */
	private BusinessUnit processBusinessUnit;
	private PersistentObjectDesc product;
	private int quantity;
	private ReasonCode reasonCode;
	/**
	 * Only a PersistentObjectDesc reference, unlike EmblemHistory, which holds a full
	 * SizeDefinition.
	 */
	private PersistentObjectDesc sizeDefinition;
	private WearerEmployment wearerEmployment;

	public IssueHistory() {
	}

	public IssueHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public Date getAssignDate() {
		return assignDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Date getInCircDate() {
		return inCircDate;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setAssignDate(Date assignDate) {
		this.assignDate = assignDate;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setInCircDate(Date inCircDate) {
		this.inCircDate = inCircDate;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setSizeDefinition(PersistentObjectDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public double getPrepCharge() {
		return prepCharge;
	}
}
