/*
 * Holds an invoice frequency's number and period settings, and works out invoice period dates and
 * daily prices from them. The static cut-off helper works only from the frequency number and the
 * cluster's financial year, so it needs no loaded frequency. getNextDateForFrequency steps by the
 * instance's monthly flag and period length. calculatePrice turns a period price into a daily
 * price with the same monthly flag.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.Calendar;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.util.ABSUtil;

public class InvoiceFrequency extends PersistentObject {

	private String description;
	/**
	 * Besides identifying the frequency, this number is decoded by
	 * getDefaultCutOffDateForInvoicePerActivity and compared by InvoiceFinalization's selection
	 * filter.
	 */
	private int invoiceFrequencyNumber;
	/**
	 * Chooses months or weeks both for stepping dates and for turning a price into a daily one.
	 */
	private boolean monthly;
	/**
	 * The number of months or weeks in one period; 0 or less counts as 1 when dates are stepped.
	 */
	private int noOfWeekOrMonthInInvoicePeriod;
	private int priceFrequencyNumber;

	public InvoiceFrequency() {
		this(-1L);
	}

	public InvoiceFrequency(long id) {
		super(id);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public boolean isMonthly() {
		return monthly;
	}

	public int getNoOfWeekOrMonthInInvoicePeriod() {
		return noOfWeekOrMonthInInvoicePeriod;
	}

	public int getPriceFrequencyNumber() {
		return priceFrequencyNumber;
	}

	/**
	 * The first day of the invoice period that holds the given date, for an invoice per activity. A weekly
	 * frequency number (10 weekly, 40 four-weekly) counts the weeks of a period in its tens, the periods counted
	 * from the first week of the year; a monthly one (110 monthly) counts the months in its tens past 100, the
	 * periods counted from the cluster's financial year start month when the cluster has its own financial year,
	 * else from January.
	 */
	public static Date getDefaultCutOffDateForInvoicePerActivity(Date date, int invoiceFrequencyNumber,
			boolean clusterFinancial, int clusterFinancialYearStart) {
		if (invoiceFrequencyNumber >= 10 && invoiceFrequencyNumber < 100) {
			int weeksInPeriod = invoiceFrequencyNumber / 10;
			// Example for frequency 40: four weeks per period. A date in week 7 gives (7 - 1) % 4
			// = 2, so the result is the first day of its week moved back two weeks, the first day
			// of week 5. Periods then start in weeks 1, 5, 9 and so on.
			return ABSUtil.getDatePlusWeeks(ABSUtil.getDateFirstDayOfWeek(date), -((ABSUtil.getWeekNumber(date) - 1) % weeksInPeriod));
		}
		// Every number outside 10 to 99 reaches this monthly branch. Numbers below 110, including
		// those below 10 (for example 5 gives (5 - 100) / 10 = -9), are raised to one month by
		// Math.max; 130 gives three months.
		int monthsInPeriod = Math.max(1, (invoiceFrequencyNumber - 100) / 10);
		// The start month is given 1-based (1 is January) and turned into Calendar's 0-based month
		// here; without a financial year of its own, the periods are counted from January (0).
		int yearStartMonth = clusterFinancial ? clusterFinancialYearStart - 1 : 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding 12 keeps the count positive across the year boundary. Example: a financial year
		// starting in April (3) and a date in February (1) give (1 - 3 + 12) % 12 = 10; for 130
		// (quarters), 10 % 3 = 1, so the month goes back one, to January, the start of the
		// January-to-March quarter.
		int monthsSinceYearStart = (calendar.get(Calendar.MONTH) - yearStartMonth + 12) % 12;
		calendar.add(Calendar.MONTH, -(monthsSinceYearStart % monthsInPeriod));
		// The day is set to 1 only after the month is moved, so the result is always the first day
		// of the period's first month; the time of day is kept from the given date.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new Date(calendar.getTimeInMillis());
	}

	public void setMonthly(boolean monthly) {
		this.monthly = monthly;
	}

	public void setNoOfWeekOrMonthInInvoicePeriod(int noOfWeekOrMonthInInvoicePeriod) {
		this.noOfWeekOrMonthInInvoicePeriod = noOfWeekOrMonthInInvoicePeriod;
	}

	public void setPriceFrequencyNumber(int priceFrequencyNumber) {
		this.priceFrequencyNumber = priceFrequencyNumber;
	}

	public String getDescription() {
		return description;
	}

	/** The description in a language: INVOICEFREQUENCY keeps one description for every language. */
	public String getDescription(Language language) {
		return description;
	}

	/**
	 * The date the given number of invoice periods after the date (before it when negative): months
	 * for a monthly frequency, weeks otherwise, as many a period as the frequency holds.
	 */
	public Date getNextDateForFrequency(Date date, int periods) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Example: a monthly frequency of 3 months and periods -2 move the date back 6 months.
		// Calendar clamps the day, so the 31st plus one month lands on the last day of a shorter
		// month.
		calendar.add(monthly ? Calendar.MONTH : Calendar.WEEK_OF_YEAR, Math.max(1, noOfWeekOrMonthInInvoicePeriod) * periods);
		return new Date(calendar.getTimeInMillis());
	}

	/**
	 * The price per day of a price that holds for a month (monthly frequency) or a week, as the
	 * rent per day of InvoiceLineRentRqa multiplies it by the days of a period.
	 */
	public double calculatePrice(Double price) {
		// A monthly price is spread over the year's days (price × 12 / 365), a weekly price over 7
		// days: a monthly 36.50 gives 1.20 a day, a weekly 7.00 gives 1.00. A null price throws
		// NullPointerException when it is unboxed.
		return monthly ? price * 12 / 365 : price / 7;
	}
}
