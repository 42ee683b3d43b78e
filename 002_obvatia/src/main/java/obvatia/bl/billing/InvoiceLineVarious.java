/*
 * Carries an invoice line whose amount is derived rather than priced per item, such as a tax line
 * or a percentage special charge line. On top of what InvoiceLine holds, it adds the base amount,
 * the bounds, the rate, the repair minutes and the transaction data.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;

public class InvoiceLineVarious extends InvoiceLine {

	private ArrayList allAdjustments;
	private double maximumAmount;
	private double minimumAmount;
	/**
	 * The base the line's amount was computed from, stored rounded; for example, taxed lines of
	 * 100 and 50 give 150 here.
	 */
	private double overAmount;
	/**
	 * The rate in percent applied to the base: amount = overAmount * percentage / 100, so a base
	 * of 150 at 21 gives 31.5.
	 */
	private double percentage;
	private int repairNumberOfMinutes;
	private double repairPricePerMinute;
	private Date transactionDate;
	private int transactionType;

	public InvoiceLineVarious() {
		this(-1L);
	}

	public InvoiceLineVarious(long id) {
		super(id);
	}

	public ArrayList getAllAdjustments() {
		return allAdjustments;
	}

	public void setAllAdjustments(ArrayList allAdjustments) {
		this.allAdjustments = allAdjustments;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setRepairNumberOfMinutes(int repairNumberOfMinutes) {
		this.repairNumberOfMinutes = repairNumberOfMinutes;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}


}
