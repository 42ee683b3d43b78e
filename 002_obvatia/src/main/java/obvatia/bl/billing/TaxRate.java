/*
 * Holds one dated tax percentage for a tax type and picks, from a list of such rates, the one in
 * force on a given date. getActiveRate scans the whole list once and keeps the rate with the
 * latest start date that is not after the date.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;

/**
 * A tax percentage of a tax group, a state or a city or county tax authority, valid from its start
 * date on, for a tax type (the tax type of the invoice lines it taxes).
 */
public class TaxRate extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int taxType;
	private Date startDate;
	private double rate;

	public TaxRate() {
		this(-1L);
	}

	public TaxRate(long id) {
		super(id);
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * The percentage active on the date: of the rates of the tax type (any type when it is -1)
	 * that start on or before the date, the one that starts last; 0 when there is none.
	 */
	public static double getActiveRate(ArrayList taxRates, int taxType, Date date) {
		TaxRate active = null;
		if (taxRates != null) {
			for (Object element : taxRates) {
				// Each element must be a TaxRate; any other type makes this cast throw
				// ClassCastException.
				TaxRate taxRate = (TaxRate) element;
				// A rate counts when its type matches (or -1 asks for any type), its start date is
				// set and not after the date, and it starts strictly later than the best rate
				// found so far. Example: a rate of 20 starts on day 1 and a rate of 21 starts on
				// day 10. On day 5 only the first has started, so the result is 20. On day 12 the
				// second starts later, so the result is 21. When two start dates are equal, the
				// earlier entry in the list is kept.
				if ((taxType == -1 || taxRate.getTaxType() == taxType) && taxRate.getStartDate() != null && !taxRate.getStartDate().after(date)
						&& (active == null || taxRate.getStartDate().after(active.getStartDate()))) {
					active = taxRate;
				}
			}
		}
		// The result is also 0 when the list is null or empty, or when no rate passes the test.
		return active != null ? active.getRate() : 0;
	}
}
