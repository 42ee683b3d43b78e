/*
 * Holds one lease line: a product in a size at a distribution point for a wearer employment, with
 * a quantity and a price. Unlike the other SQ classes in this package it has no StatusQuoHeader
 * field.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class SQLease extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A double, so prices are binary floating point and sums of them can carry rounding; this
	 * class never multiplies price by quantity.
	 */
	private double price;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;

	public SQLease() {
	}

	public SQLease(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public double getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
