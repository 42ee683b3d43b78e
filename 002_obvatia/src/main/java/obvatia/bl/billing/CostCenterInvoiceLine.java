/*
 * Persistent invoice line for one cost center, holding an amount, a fractional quantity and a
 * whole delivered quantity. The accessors store values as given, and the no-arg constructor passes
 * id -1 to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

public class CostCenterInvoiceLine extends PersistentObject {

	private double amount;
	private CostCenter costCenter;
	/**
	 * An int, while quantity is a double, so the delivered count cannot carry the fractions that
	 * the billed quantity can.
	 */
	private int deliveredQuantity;
	private double quantity;

	public CostCenterInvoiceLine() {
		this(-1L);
	}

	public CostCenterInvoiceLine(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public int getDeliveredQuantity() {
		return deliveredQuantity;
	}

	public void setDeliveredQuantity(int deliveredQuantity) {
		this.deliveredQuantity = deliveredQuantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}


}
