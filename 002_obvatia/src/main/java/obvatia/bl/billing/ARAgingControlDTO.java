/*
 * Carries aging totals as plain doubles: one per age bucket, plus current and unapplied amounts,
 * with the earliest due date. It has no ID and does not extend PersistentObject, unlike the entity
 * classes beside it.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;

public class ARAgingControlDTO implements Serializable {

	/**
	 * Amounts are doubles and default to 0.0, so an unset bucket cannot be told apart from a zero
	 * total.
	 */
	private double amount120;
	private double amount30;
	private double amount60;
	private double amount90;
	private double amountCurrent;
	private double amountUnapplied;
	private Date dueDateMin;

	public double getAmount120() {
		return amount120;
	}

	public void setAmount120(double amount120) {
		this.amount120 = amount120;
	}

	public double getAmount30() {
		return amount30;
	}

	public void setAmount30(double amount30) {
		this.amount30 = amount30;
	}

	public double getAmount60() {
		return amount60;
	}

	public void setAmount60(double amount60) {
		this.amount60 = amount60;
	}

	public double getAmount90() {
		return amount90;
	}

	public void setAmount90(double amount90) {
		this.amount90 = amount90;
	}

	public double getAmountCurrent() {
		return amountCurrent;
	}

	public void setAmountCurrent(double amountCurrent) {
		this.amountCurrent = amountCurrent;
	}

	public void setAmountUnapplied(double amountUnapplied) {
		this.amountUnapplied = amountUnapplied;
	}

	public void setDueDateMin(Date dueDateMin) {
		this.dueDateMin = dueDateMin;
	}


}
