/*
 * A described special charge, either a fixed amount or a percentage. It has optional minimum and
 * maximum amounts, a frequency, the invoice line types it covers and whether it counts toward the
 * invoice minimum. An old and a new amount and percentage are kept together with a start date.
 * getActiveAmount and getActivePercentage pick between the old and new values for a given date.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SpecialCharge extends PersistentObjectDesc {

	private boolean fixedAmount;
	private int frequency;
	/**
	 * hasMaxim and hasMinim are set separately from maximumAmount and minimumAmount. No code in
	 * this class ties a flag to its amount, so an amount can be stored while its flag is off.
	 */
	private boolean hasMaxim;
	private boolean hasMinim;
	private boolean includeInInvoiceMinimum;
	/**
	 * The list of invoice line types is returned as stored and is null until assigned.
	 */
	private ArrayList<InvoiceLineType> invoiceLineTypes;
	private double maximumAmount;
	private double minimumAmount;
	private double newAmount;
	private double newPercentage;
	private double oldAmount;
	private Date startDate;

	public SpecialCharge() {
		this(-1L);
	}

	public SpecialCharge(long id) {
		super(id);
	}


	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public boolean isHasMaxim() {
		return hasMaxim;
	}

	public void setHasMaxim(boolean hasMaxim) {
		this.hasMaxim = hasMaxim;
	}

	public boolean isHasMinim() {
		return hasMinim;
	}

	public void setHasMinim(boolean hasMinim) {
		this.hasMinim = hasMinim;
	}

	public boolean isIncludeInInvoiceMinimum() {
		return includeInInvoiceMinimum;
	}

	public ArrayList<InvoiceLineType> getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getNewAmount() {
		return newAmount;
	}

	public void setNewAmount(double newAmount) {
		this.newAmount = newAmount;
	}

	public double getNewPercentage() {
		return newPercentage;
	}

	public void setNewPercentage(double newPercentage) {
		this.newPercentage = newPercentage;
	}

	public double getOldAmount() {
		return oldAmount;
	}

	public void setOldAmount(double oldAmount) {
		this.oldAmount = oldAmount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * oldPercentage is the rate getActivePercentage returns for dates before startDate.
	 */
	private double oldPercentage;

	/**
	 * The new amount applies from the start date on; before it the old amount still holds.
	 */
	public double getActiveAmount(Date date) {
		// Date.before is strict, so the start date itself already gives newAmount and only earlier
		// dates give oldAmount. A null start date or a null date always gives newAmount.
		return (startDate == null || date == null || !date.before(startDate)) ? newAmount : oldAmount;
	}

	/**
	 * The new percentage applies from the start date on; before it the old percentage still holds.
	 */
	public double getActivePercentage(Date date) {
		// This follows the same rule as getActiveAmount. A date one day before startDate gives
		// oldPercentage, the start date or later gives newPercentage, and a null on either side
		// gives newPercentage.
		return (startDate == null || date == null || !date.before(startDate)) ? newPercentage : oldPercentage;
	}

}
