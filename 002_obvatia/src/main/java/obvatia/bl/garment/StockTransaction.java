/*
 * Holds one stock booking as plain state: each setter stores its value and each getter returns it,
 * with no checks and no derived fields. The booking points to a StockReservationPerGrade, a
 * ReasonCode and a StockRoomLocation, and carries scalar counts, a type code and link fields
 * beside them. Nothing in the class ties these values to one another, so callers must supply
 * values that agree.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

/** A booking on stock: the grade reservation, reason, quantity, transaction type and location, the day, and what it is linked to (a purchase order or work order number and the kind of link). */
public class StockTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StockReservationPerGrade stockReservationPerGrade;
	private ReasonCode reasonCode;
	/**
	 * Any int is accepted, including zero and negatives, and nothing here checks it against
	 * quantityBefore or quantityAfter.
	 */
	private int quantity;
	/**
	 * unique and uniqueItemID are independent: setting unique to true does not require an id, and
	 * uniqueItemID reads 0 until it is set.
	 */
	private boolean unique;
	/**
	 * A long here, while StockValueAvgpp and StockValueFifo hold transactionType as an int, so
	 * copying it across needs a narrowing cast.
	 */
	private long transactionType;
	private StockRoomLocation stockRoomLocation;
	/**
	 * A java.sql.Date, not the Timestamp that StockValueAvgpp uses. The stored object itself is
	 * returned, so changing it through setTime changes this booking.
	 */
	private Date transactionDate;
	/**
	 * linkNumber and linkKind are stored separately, and an unset field reads 0 in either.
	 */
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

	/** The location the booked stock came from (a move); -1 when it came from none. */
	private long fromStockRoomLocationID = -1;
	private int ageInWeeks;
	private int noOfWashes;
	/** The grade the stock had before the booking changed it; null when it kept its grade. */
	private QualityGrade fromQualityGrade;
	/**
	 * Both are stored, not computed: with quantityBefore 10 and quantity 3, quantityAfter still
	 * reads 0 until it is set.
	 */
	private int quantityBefore;
	private int quantityAfter;
	private String remark;

	/**
	 * The -1 initializer runs in both constructors, after the call to PersistentObject, so a new
	 * booking reads -1 here until it is set.
	 */
	public long getFromStockRoomLocationID() {
		return fromStockRoomLocationID;
	}

	public void setFromStockRoomLocationID(long fromStockRoomLocationID) {
		this.fromStockRoomLocationID = fromStockRoomLocationID;
	}

	public int getAgeInWeeks() {
		return ageInWeeks;
	}

	public void setAgeInWeeks(int ageInWeeks) {
		this.ageInWeeks = ageInWeeks;
	}

	public int getNoOfWashes() {
		return noOfWashes;
	}

	public void setNoOfWashes(int noOfWashes) {
		this.noOfWashes = noOfWashes;
	}

	public QualityGrade getFromQualityGrade() {
		return fromQualityGrade;
	}

	public void setFromQualityGrade(QualityGrade fromQualityGrade) {
		this.fromQualityGrade = fromQualityGrade;
	}

	public int getQuantityBefore() {
		return quantityBefore;
	}

	public void setQuantityBefore(int quantityBefore) {
		this.quantityBefore = quantityBefore;
	}

	public int getQuantityAfter() {
		return quantityAfter;
	}

	public void setQuantityAfter(int quantityAfter) {
		this.quantityAfter = quantityAfter;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
