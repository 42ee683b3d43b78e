/*
 * One line giving the highest item count for a product, size and finishing method at a
 * distribution point under a StatusQuoHeader. It has no wearer field, so its lines are per
 * distribution point, unlike SQItemInCirculation, which also carries a wearer employment and a
 * maxInv of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class SQMaxItemInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full objects here, unlike SQMatInCirculation, which keeps the same three as Integer values.
	 */
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public SQMaxItemInCirculation() {
	}

	public SQMaxItemInCirculation(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/** the status quo of the week, the distribution point and the most items in circulation there that week */
	private StatusQuoHeader statusQuoHeader;
	private DistributionPoint distributionPoint;
	/**
	 * A primitive int, so a line built with a constructor reads 0 until setMaxInv runs.
	 */
	private int maxInv;

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public int getMaxInv() {
		return maxInv;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setMaxInv(int maxInv) {
		this.maxInv = maxInv;
	}
}
