/*
 * Pairs one StockRoom with one OOSAction as a persistent record. Both references start null and
 * are set independently, so either may be missing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockroomOOSActions extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private OOSAction oosAction;
	private StockRoom stockRoom;

	public StockroomOOSActions() {
	}

	/**
	 * Passes the id to PersistentObject; the two links stay null.
	 */
	public StockroomOOSActions(long id) {
		super(id);
	}

	public OOSAction getOosAction() {
		return oosAction;
	}

	public void setOosAction(OOSAction oosAction) {
		this.oosAction = oosAction;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}
}
