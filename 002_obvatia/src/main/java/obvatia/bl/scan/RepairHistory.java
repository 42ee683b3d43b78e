/*
 * Records one repair of a unique item: its type, quantity, minutes, price per minute or unit
 * price, the amount and a status. It also records the business unit, distribution point and wearer
 * employment the repair is booked to. Nothing in the class derives amount from the prices; it only
 * holds them.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

public class RepairHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	/**
	 * Integer rather than int, so it can be null where the other numbers default to 0. Code that
	 * unboxes it must test for null first.
	 */
	private Integer minutes;
	private double pricePerMinute;
	private int quantity;
	private RepairType repairType;
	/**
	 * An int whose values are not fixed in this class, as in OutOfCirculationHistory.
	 */
	private int status;
	private UniqueItem uniqueItem;
	private double unitPrice;
	private WearerEmployment wearerEmployment;

	public RepairHistory() {
	}

	public RepairHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public int getQuantity() {
		return quantity;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public int getStatus() {
		return status;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
