/*
 * Joins a stock transaction to the purchase order line it received, with a quantity and the
 * supplier's delivery note number, as plain fields set one by one and null or 0 until then.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/** The part of a stock booking that received a purchase order line, with the supplier's delivery note number. */
public class PurchaseOrderStockTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockTransaction stockTransaction;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * Nothing here ties this count to the stock transaction's own quantity or to the line's
	 * ordered or received counts.
	 */
	private int quantity;
	private String supplierDelNoteNumber;

	public PurchaseOrderStockTransaction() {
	}

	public PurchaseOrderStockTransaction(long id) {
		super(id);
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}
}
