/*
 * Holds three counts for one transfer line (shipped, accepted and rejected), with no link to a
 * header in this class.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockTransferLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The counts are independent ints that start at 0; no setter checks one against another or
	 * rejects negatives.
	 */
	private int qtyAccepted;
	private int qtyRejected;
	private int qtyShipped;

	public StockTransferLine() {
	}

	public StockTransferLine(long id) {
		super(id);
	}

	public int getQtyAccepted() {
		return qtyAccepted;
	}

	public int getQtyRejected() {
		return qtyRejected;
	}

	public int getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyAccepted(int qtyAccepted) {
		this.qtyAccepted = qtyAccepted;
	}

	public void setQtyRejected(int qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public void setQtyShipped(int qtyShipped) {
		this.qtyShipped = qtyShipped;
	}
}
