/*
 * Ties one item to both a StockTransferHeader and a StockTransferLine and records whether it was
 * accepted. It is the only type shown here that refers to both.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockTransferUniqueItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from StockTransferHeader.accepted: setting either flag leaves the other unchanged,
	 * and both start false.
	 */
	private boolean accepted;
	private StockTransferHeader stockTransferHeader;
	private StockTransferLine stockTransferLine;

	public StockTransferUniqueItem() {
	}

	public StockTransferUniqueItem(long id) {
		super(id);
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public StockTransferLine getStockTransferLine() {
		return stockTransferLine;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public void setStockTransferLine(StockTransferLine stockTransferLine) {
		this.stockTransferLine = stockTransferLine;
	}
}
