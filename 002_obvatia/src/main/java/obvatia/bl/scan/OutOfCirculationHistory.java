/*
 * Records an item taken out of circulation and what it is charged. It holds the product, size,
 * quantity and date; the customer, wearer employment, distribution point and processing business
 * unit; the rag and reason codes; and the money fields amount, residualValue and
 * toBeChargePercentage. Nothing here computes any of these values, and chargeType and status are
 * plain ints whose values are not fixed in this class.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.Customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.sql.Date;

public class OutOfCirculationHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private Customer customer;
	private int chargeType;
	private boolean customerOwned;
	private DistributionPoint distributionPoint;
	/**
	 * Has a getter but no setter here, so on an object built by either constructor it stays 0.
	 */
	private long dummyFinishingMethodID;
	private boolean minimumAmountCharged;
	private Date outOfCircDate;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private int quantity;
	/**
	 * RagReason carries the int chargeResidualInsurance; ragReason and reasonCode are set
	 * independently and nothing ties one to the other.
	 */
	private RagReason ragReason;
	private ReasonCode reasonCode;
	private double residualValue;
	private SizeDefinition sizeDefinition;
	private int status;
	/**
	 * Held as a double next to amount and residualValue; no relation among the three is enforced
	 * in this class.
	 */
	private double toBeChargePercentage;
	private WearerEmployment wearerEmployment;

	public OutOfCirculationHistory() {
	}

	/**
	 * Passes the ID on to PersistentObject, while the no-argument constructor leaves it to
	 * PersistentObject's default.
	 */
	public OutOfCirculationHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public int getChargeType() {
		return chargeType;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public long getDummyFinishingMethodID() {
		return dummyFinishingMethodID;
	}

	public Date getOutOfCircDate() {
		return outOfCircDate;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setMinimumAmountCharged(boolean minimumAmountCharged) {
		this.minimumAmountCharged = minimumAmountCharged;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setOutOfCircDate(Date outOfCircDate) {
		this.outOfCircDate = outOfCircDate;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public boolean isMinimumAmountCharged() {
		return minimumAmountCharged;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
