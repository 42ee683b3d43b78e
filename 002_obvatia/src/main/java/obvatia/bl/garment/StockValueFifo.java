/*
 * Holds one stock value entry tied to a StockReservationPerGrade: origin, purchase order number,
 * piece value, transaction type, quantities, date and remark. The nine-argument constructor fills
 * the identifying part in one call, and quantities, date and remark are set afterwards through
 * their setters.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class StockValueFifo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long longValue;
	private int number;
	private Object objectValue;
	private Object objectValue2;
	private int origin;
	private double pieceValue;
	private int purchaseOrderNumber;
	/**
	 * Kept apart from quantity; neither setter updates the other.
	 */
	private long qtyActualStock;
	/**
	 * A long, wider than StockTransaction's int quantity, so copying from a booking needs no cast.
	 */
	private long quantity;
	private String remark;
	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * A java.sql.Date like StockTransaction's, while StockValueAvgpp holds a Timestamp.
	 */
	private Date transactionDate;
	private int transactionType;

	public StockValueFifo() {
	}

	public StockValueFifo(long id) {
		super(id);
	}

	/**
	 * Does not call super(id), so PersistentObject's no-argument constructor runs and the entry
	 * gets no id here. qtyActualStock and quantity stay 0, and remark and transactionDate stay
	 * null, until their setters run; longValue is a boxed Long and may be null.
	 */
	public StockValueFifo(StockReservationPerGrade stockReservationPerGrade, int origin, int purchaseOrderNumber, double pieceValue, int transactionType, int number, Long longValue, Object objectValue, Object objectValue2) {
		this.stockReservationPerGrade = stockReservationPerGrade;
		this.origin = origin;
		this.purchaseOrderNumber = purchaseOrderNumber;
		this.pieceValue = pieceValue;
		this.transactionType = transactionType;
		this.number = number;
		this.longValue = longValue;
		this.objectValue = objectValue;
		this.objectValue2 = objectValue2;
	}

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public long getQtyActualStock() {
		return qtyActualStock;
	}

	public long getQuantity() {
		return quantity;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setQtyActualStock(long qtyActualStock) {
		this.qtyActualStock = qtyActualStock;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public int getOrigin() {
		return origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public String getRemark() {
		return remark;
	}

	public int getTransactionType() {
		return transactionType;
	}
}
