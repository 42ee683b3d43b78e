package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockQuantity extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qtyNonUnique;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoomLocation stockRoomLocation;

	public StockQuantity() {
	}

	public StockQuantity(long id) {
		super(id);
	}

	public String getQtyNonUnique() {
		return qtyNonUnique;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setQtyNonUnique(String qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
