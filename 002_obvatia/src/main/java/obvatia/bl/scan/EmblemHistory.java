/*
 * Persistent history line of an emblem issued for a wearer employment. It holds the emblem product
 * and its template line, a second product and a size definition, and the distribution point and
 * business unit. It also holds an issue date, a quantity, an amount, an emblem charge, and int
 * type and status codes. All are plain properties without checks. Amount and emblem charge are
 * stored separately, and nothing here computes either of them from the quantity.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.sql.Date;

public class EmblemHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A double, so the stored value is subject to binary floating-point rounding.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	/**
	 * Kept apart from amount; setting one never changes the other.
	 */
	private double emblemCharge;
	/**
	 * One of two product references: this one is a full Product, while product below is only a
	 * PersistentObjectDesc. The two are set independently.
	 */
	private Product emblemProduct;
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * An int code whose values are neither defined nor checked in this class.
	 */
	private int emblemType;
	/**
	 * A java.sql.Date, the JDBC type for an SQL DATE value.
	 */
	private Date issueDate;
	private PersistentObjectDesc product;
	private int quantity;
	/**
	 * A full SizeDefinition, unlike IssueHistory, which keeps its size only as a
	 * PersistentObjectDesc.
	 */
	private SizeDefinition sizeDefinition;
	/**
	 * An int code, separate from emblemType, with no values defined or checked here.
	 */
	private int status;
	private WearerEmployment wearerEmployment;

	public EmblemHistory() {
	}

	public EmblemHistory(long id) {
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

	public double getEmblemCharge() {
		return emblemCharge;
	}

	public Product getEmblemProduct() {
		return emblemProduct;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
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

	public void setEmblemCharge(double emblemCharge) {
		this.emblemCharge = emblemCharge;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setEmblemProduct(Product emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
