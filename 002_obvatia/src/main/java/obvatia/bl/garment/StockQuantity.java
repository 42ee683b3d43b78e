/*
 * Holds the count of one grade reservation on one stock room location, split into non-unique
 * pieces, standard-size unique items and unique items with modifications. StockRoomService finds
 * it by the reservation and location pair, creates it when missing and adds to one of the unique
 * counts. When non-unique stock is kept per location, corrections set qtyNonUnique here instead of
 * on the reservation.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockQuantity extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int qtyNonUnique;
	/**
	 * Raised by createOrStoreStockQuantity when storing with standard size; otherwise
	 * qtyUniqueWithModifications is raised. Plain int addition is used, so a negative amount
	 * lowers the count.
	 */
	private int qtyUnique;
	private int qtyUniqueWithModifications;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoomLocation stockRoomLocation;

	public StockQuantity() {
	}

	public StockQuantity(long id) {
		super(id);
	}

	public int getQtyNonUnique() {
		return qtyNonUnique;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public int getQtyUnique() {
		return qtyUnique;
	}

	public void setQtyUnique(int qtyUnique) {
		this.qtyUnique = qtyUnique;
	}

	public int getQtyUniqueWithModifications() {
		return qtyUniqueWithModifications;
	}

	public void setQtyUniqueWithModifications(int qtyUniqueWithModifications) {
		this.qtyUniqueWithModifications = qtyUniqueWithModifications;
	}
}
