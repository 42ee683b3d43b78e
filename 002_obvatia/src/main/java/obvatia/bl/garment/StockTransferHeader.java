/*
 * Holds the head of a stock transfer: source and target StockRoom, a WorkOrder, a reference number
 * and an accepted flag, each stored and returned without checks. StockTransferUniqueItem points to
 * this header, but the header keeps no list of its lines or items.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockTransferHeader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean accepted;
	private long referenceNr;
	/**
	 * fromStockRoom and toStockRoom may be the same object or null; nothing here compares them.
	 */
	private StockRoom fromStockRoom;
	private StockRoom toStockRoom;
	private WorkOrder stockDeliveryWorkOrder;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public long getReferenceNr() {
		return referenceNr;
	}

	public void setReferenceNr(long referenceNr) {
		this.referenceNr = referenceNr;
	}

	public StockRoom getFromStockRoom() {
		return fromStockRoom;
	}

	public void setFromStockRoom(StockRoom fromStockRoom) {
		this.fromStockRoom = fromStockRoom;
	}

	public StockRoom getToStockRoom() {
		return toStockRoom;
	}

	public void setToStockRoom(StockRoom toStockRoom) {
		this.toStockRoom = toStockRoom;
	}

	public WorkOrder getStockDeliveryWorkOrder() {
		return stockDeliveryWorkOrder;
	}

	public void setStockDeliveryWorkOrder(WorkOrder stockDeliveryWorkOrder) {
		this.stockDeliveryWorkOrder = stockDeliveryWorkOrder;
	}
}
