/*
 * Serializable record of one garment sale. It ties a product and size to a wearer employment, a
 * distribution point and a processing business unit, and holds the price, discount, quantity,
 * amount, sale date and status. Every accessor only reads or writes its own field, so no value is
 * checked or derived here.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.sql.Date;

public class GarmentSalesHistory extends PersistentObject implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable with
	 * InvalidClassException, even when the fields still match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The amount is stored exactly as given and is never computed from salesPrice, quantity and
	 * discountPercentage, so any relation among the four is left to callers.
	 */
	private double amount;
	private double discountPercentage;
	private DistributionPoint distributionPoint;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private int quantity;
	private double salesPrice;
	/**
	 * A java.sql.Date that stays null after either constructor until setSalesdate is called.
	 */
	private Date salesdate;
	private SizeDefinition sizeDefinition;
	/**
	 * Any int is stored without a range check, and the value is zero after construction.
	 */
	private int status;
	private WearerEmployment wearerEmployment;

	/**
	 * Leaves every reference null and every number zero, so the setters fill the sale in
	 * afterwards.
	 */
	public GarmentSalesHistory() {
	}

	/**
	 * Hands the identifier to PersistentObject's constructor, while all sale fields still start
	 * empty.
	 */
	public GarmentSalesHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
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

	public double getSalesPrice() {
		return salesPrice;
	}

	public Date getSalesdate() {
		return salesdate;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSalesdate(Date salesdate) {
		this.salesdate = salesdate;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
