/*
 * Persistent copy of a cash application with the time it was exported. Its credit side points to
 * an ARTransactionShadow, while its debit side stays a live ARTransaction. Every field has a plain
 * setter and getter with no checks, so a null date or a zero amount is stored as given. The no-arg
 * constructor passes id -1 to PersistentObject.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class CashApplicationShadow extends PersistentObject {

	private double amount;
	private Date applyDate;
	private long applySystemUserID;
	private Timestamp applyTimestamp;
	private ARTransactionShadow creditARTransactionShadow;
	private ARTransaction debitARTransaction;
	/**
	 * Null until a caller sets it, since the class never fills it itself.
	 */
	private Timestamp exportTimestamp;

	public CashApplicationShadow() {
		this(-1L);
	}

	/**
	 * Passes the id straight to PersistentObject and sets no other field, so amount starts at 0
	 * and every reference starts at null.
	 */
	public CashApplicationShadow(long id) {
		super(id);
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

	public void setCreditARTransactionShadow(ARTransactionShadow creditARTransactionShadow) {
		this.creditARTransactionShadow = creditARTransactionShadow;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public void setExportTimestamp(Timestamp exportTimestamp) {
		this.exportTimestamp = exportTimestamp;
	}

	public double getAmount() {
		return amount;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public long getApplySystemUserID() {
		return applySystemUserID;
	}

	public Timestamp getApplyTimestamp() {
		return applyTimestamp;
	}

	public ARTransactionShadow getCreditARTransactionShadow() {
		return creditARTransactionShadow;
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public Timestamp getExportTimestamp() {
		return exportTimestamp;
	}
}
