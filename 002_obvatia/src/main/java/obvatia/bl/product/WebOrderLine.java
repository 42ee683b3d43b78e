/*
 * One line of a web order: a product in a size definition and finishing method, an ordered
 * quantity, a distribution point and a status. The line refers to its order by id alone, so it
 * carries the order's key and not the WebOrder object.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class WebOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the owning order's id and is 0 until set. Nothing checks that it matches an order
	 * whose line list contains this line.
	 */
	private long webOrderID;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * Int with no range check, so zero or negative quantities are stored as given.
	 */
	private int quantityOrdered;
	private SizeDefinition sizeDefinition;
	/**
	 * The line's own status, kept apart from the WebOrder's status; it defaults to 0.
	 */
	private int status;

	public WebOrderLine(long id) {
		super(id);
	}

	public WebOrderLine() {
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

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getStatus() {
		return status;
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

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getWebOrderID() {
		return webOrderID;
	}

	public void setWebOrderID(long webOrderID) {
		this.webOrderID = webOrderID;
	}
}
