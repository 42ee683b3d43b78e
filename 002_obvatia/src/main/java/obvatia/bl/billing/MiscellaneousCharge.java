/*
 * Records a one-off charge as a stored object: description, quantity, price, discount and amount,
 * with the business unit, cost center, tax group and turnover group it is booked under, and its
 * creation date.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

public class MiscellaneousCharge extends PersistentObject {

	/**
	 * Stored as given; nothing here computes it from quantity, price and discount, so a change to
	 * those leaves the amount as it was.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private CostCenter costCenter;
	private Date creationDate;
	private String description;
	private double discount;
	private double price;
	private double quantity;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	/**
	 * The no-argument constructor passes -1 as the id, below the positive ids that the billing
	 * code treats as stored.
	 */
	public MiscellaneousCharge() {
		this(-1L);
	}

	public MiscellaneousCharge(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getDescription() {
		return description;
	}

	public double getDiscount() {
		return discount;
	}

	public double getPrice() {
		return price;
	}

	public double getQuantity() {
		return quantity;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
