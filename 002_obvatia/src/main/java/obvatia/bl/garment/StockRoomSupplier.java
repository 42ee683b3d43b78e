/*
 * Links one StockRoom to one Supplier as a persistent, serializable record. Both references start
 * null and are set independently through their setters.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

import java.io.Serializable;

/** A supplier that supplies a stock room (STOCKROOMSUPPLIER). */
public class StockRoomSupplier extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockRoom stockRoom;
	private Supplier supplier;

	public StockRoomSupplier() {
	}

	/**
	 * Passes the id to PersistentObject; stockRoom and supplier still start null.
	 */
	public StockRoomSupplier(long id) {
		super(id);
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
