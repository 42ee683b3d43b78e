/*
 * Holds a loan of a product in one size as a persistent record: the quantity delivered and the
 * date the loan started, with the product and size held as objects.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.sql.Date;

public class UnrelatedLoan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts whole pieces and is 0 until set; no range is checked.
	 */
	private int deliveredQty;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A java.sql.Date that is null until set; the getter returns the stored object itself.
	 */
	private Date startDate;

	public UnrelatedLoan() {
	}

	public UnrelatedLoan(long id) {
		super(id);
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
