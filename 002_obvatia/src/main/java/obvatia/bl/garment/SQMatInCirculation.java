/*
 * One mat line at a distribution point, tied to a StatusQuoHeader, with its circulating count.
 * Unlike SQItemInCirculation it keeps product, size and finishing method as Integer values instead
 * of objects.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class SQMatInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * Integer wrappers, not int, so each of these three can be null when unset; nothing here ties
	 * them to actual records.
	 */
	private Integer finishingMethod;
	private Integer product;
	private Integer sizeDefinition;

	public SQMatInCirculation() {
	}

	public SQMatInCirculation(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Integer getFinishingMethod() {
		return finishingMethod;
	}

	public Integer getProduct() {
		return product;
	}

	public Integer getSizeDefinition() {
		return sizeDefinition;
	}

	/** the status quo that the line belongs to, and the mats in circulation at the distribution point then */
	private StatusQuoHeader statusQuoHeader;
	/**
	 * A primitive int, so an unset count reads as 0.
	 */
	private int qtyInCirculation;

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public int getQtyInCirculation() {
		return qtyInCirculation;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(Integer finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Integer product) {
		this.product = product;
	}

	public void setSizeDefinition(Integer sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setQtyInCirculation(int qtyInCirculation) {
		this.qtyInCirculation = qtyInCirculation;
	}
}
