/*
 * Persistent record of an amount applied between a credit and a debit receivable transaction, with
 * who applied it and when, plus the data for undoing it. The no-arg constructor passes id -1 to
 * PersistentObject. The apply side uses typed values (Date, Timestamp, long user id). The unapply
 * date and timestamp are plain Object and the unapply user id is an int, so those setters accept
 * whatever value the caller passes.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class CashApplication extends PersistentObject {

	private double amount;
	private Date applyDate;
	private long applySystemUserID;
	private Timestamp applyTimestamp;
	private ARTransaction creditARTransaction;
	private ARTransaction debitARTransaction;
	/**
	 * Stored as a byte with no range check; the meaning of each value is set by the callers.
	 */
	private byte origin;
	/**
	 * Starts false and changes only through its setter; nothing here clears the unapply fields
	 * when it is set back to false.
	 */
	private boolean unapplied_YN;
	private Object unapplyDate;
	private int unapplySystemUserID;
	private Object unapplyTimestamp;

	/**
	 * Delegates with -1, so every new instance reaches PersistentObject through the same id
	 * constructor.
	 */
	public CashApplication() {
		this(-1L);
	}

	public CashApplication(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public void setApplySystemUserID(long applySystemUserID) {
		this.applySystemUserID = applySystemUserID;
	}

	public void setApplyTimestamp(Timestamp applyTimestamp) {
		this.applyTimestamp = applyTimestamp;
	}

	public void setCreditARTransaction(ARTransaction creditARTransaction) {
		this.creditARTransaction = creditARTransaction;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public void setUnapplied_YN(boolean unapplied_YN) {
		this.unapplied_YN = unapplied_YN;
	}

	public void setUnapplyDate(Object unapplyDate) {
		this.unapplyDate = unapplyDate;
	}

	public void setUnapplySystemUserID(int unapplySystemUserID) {
		this.unapplySystemUserID = unapplySystemUserID;
	}

	public void setUnapplyTimestamp(Object unapplyTimestamp) {
		this.unapplyTimestamp = unapplyTimestamp;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public ARTransaction getCreditARTransaction() {
		return creditARTransaction;
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public byte getOrigin() {
		return origin;
	}

	public boolean isUnapplied_YN() {
		return unapplied_YN;
	}
}
