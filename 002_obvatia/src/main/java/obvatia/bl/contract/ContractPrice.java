/*
 * Holds one price of a contract together with its category, price type, reason code and start
 * date, and records who created and ratified it and when. It implements IPOPrice, and
 * setParentPriceObject attaches the owning object through the PersistentObject type by casting it
 * to Contract. All other members are plain storage.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;

public class ContractPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private int category;
	private Contract contract;
	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * Stored as a double, so decimal amounts such as 0.1 are held only approximately, and sums of
	 * many prices can pick up small rounding errors.
	 */
	private double price;
	private int priceType;
	/**
	 * Ratification is recorded apart from creation as its own start date, timestamp and user id,
	 * which are null or 0 until set.
	 */
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private ReasonCode reasonCode;
	private Date startDate;

	public ContractPrice(long id) {
		super(id);
	}

	public ContractPrice() {
	}

	public int getCategory() {
		return category;
	}

	public Contract getContract() {
		return contract;
	}

	public double getPrice() {
		return price;
	}

	public int getPriceType() {
		return priceType;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	/**
	 * Casts the parent to Contract: any other PersistentObject subtype throws ClassCastException,
	 * while null is stored as null; afterwards getContract returns the same object.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.contract = (Contract) parent;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
