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
	private double price;
	private int priceType;
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private ReasonCode reasonCode;
	private Date startDate;

	public ContractPrice(long p0) {
		super(p0);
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

	public void setCategory(int p0) {
		this.category = p0;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

	public void setParentPriceObject(PersistentObject parent) {
		this.contract = (Contract) parent;
	}

	public void setCreationTimestamp(Timestamp p0) {
		this.creationTimestamp = p0;
	}

	public void setCreationUserID(long p0) {
		this.creationUserID = p0;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setPriceType(int p0) {
		this.priceType = p0;
	}

	public void setRatificationStartDate(Date p0) {
		this.ratificationStartDate = p0;
	}

	public void setRatificationTimestamp(Timestamp p0) {
		this.ratificationTimestamp = p0;
	}

	public void setRatificationUserID(long p0) {
		this.ratificationUserID = p0;
	}

	public void setReasonCode(ReasonCode p0) {
		this.reasonCode = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
