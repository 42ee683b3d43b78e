/*
 * Pairs a stock room location ID with a number of checked-in items. It is a serializable row for
 * putting those items away.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOCheckinMonitorReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The location the checked-in items are put away on. */
	private long stockRoomLocationID;

	/** How many of them. */
	private int quantity;

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
