package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

/** A booking on stock: the grade reservation, reason, quantity, transaction type and location, the day, and what it is linked to (a purchase order or work order number and the kind of link). */
public class StockTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockReservationPerGrade stockReservationPerGrade;
	private ReasonCode reasonCode;
	private int quantity;
	private boolean unique;
	private long transactionType;
	private StockRoomLocation stockRoomLocation;
	private Date transactionDate;
	private long linkNumber;
	private int linkKind;
	private long uniqueItemID;
	private double calculationPrice;

	public StockTransaction() {
	}

	public StockTransaction(long id) {
		super(id);
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public long getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(long transactionType) {
		this.transactionType = transactionType;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public long getLinkNumber() {
		return linkNumber;
	}

	public void setLinkNumber(long linkNumber) {
		this.linkNumber = linkNumber;
	}

	public int getLinkKind() {
		return linkKind;
	}

	public void setLinkKind(int linkKind) {
		this.linkKind = linkKind;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}
}
