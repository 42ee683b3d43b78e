/*
 * Credit record holding an amount, quantity, return date, cost center and invoice header, each
 * read through a getter. Among setters only setCostCenter is defined, so on a new instance the
 * other fields read 0 or null.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;

import java.io.Serializable;
import java.sql.Date;

public class WearerInventoryCredit extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private CostCenter costCenter;
	private InvoiceHeader invoiceHeader;
	/**
	 * A separate long; nothing here keeps it equal to the id of invoiceHeader.
	 */
	private long invoiceHeaderID;
	private int quantity;
	private Date returnDate;

	public WearerInventoryCredit() {
	}

	public WearerInventoryCredit(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public int getQuantity() {
		return quantity;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}
}
