/*
 * Records one inventory count line at a customer's distribution point. It holds the product, size
 * and finishing method, the count date, a difference, adjustmentCPL and adjustmentDV, an action,
 * and whether the line has been processed. Every value is a plain field with an unchecked setter,
 * and the class computes nothing. The difference is therefore not derived from the adjustments,
 * and it holds only what a caller sets.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerInventoryCount extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * action and actionInCombo are separate ints; nothing here keeps them equal or maps one onto
	 * the other.
	 */
	private int action;
	private int actionInCombo;
	private int adjustmentCPL;
	private int adjustmentDV;
	private Date countDate;
	/**
	 * A signed int, so a negative difference is stored as given.
	 */
	private int difference;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Starts false and changes only through setProcessed.
	 */
	private boolean processed;
	private Product product;
	/**
	 * Held alongside distributionPoint and product, with no check that they belong together.
	 */
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private SizeDefinition sizeDefinition;

	/**
	 * Passes the id on to PersistentObject; the ints start at 0 and the references start null.
	 */
	public CustomerInventoryCount(long id) {
		super(id);
	}

	public CustomerInventoryCount() {
	}

	public int getAction() {
		return action;
	}

	public int getActionInCombo() {
		return actionInCombo;
	}

	public int getAdjustmentCPL() {
		return adjustmentCPL;
	}

	public int getAdjustmentDV() {
		return adjustmentDV;
	}

	public Date getCountDate() {
		return countDate;
	}

	public int getDifference() {
		return difference;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}


	public boolean isProcessed() {
		return processed;
	}

	public void setActionInCombo(int actionInCombo) {
		this.actionInCombo = actionInCombo;
	}

	public void setAdjustmentDV(int adjustmentDV) {
		this.adjustmentDV = adjustmentDV;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public void setAdjustmentCPL(int adjustmentCPL) {
		this.adjustmentCPL = adjustmentCPL;
	}

	public void setDifference(int difference) {
		this.difference = difference;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}
}
