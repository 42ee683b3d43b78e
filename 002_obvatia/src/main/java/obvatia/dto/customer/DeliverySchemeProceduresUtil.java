/*
 * Static helpers: one lists the delivery weeks of a year, and two save and then set back the JVM
 * default locale around other work.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.proxy.ProxyAppServer;

/**
 * The weeks of a delivery scheme, as the client's delivery scheme combo box checks them: the weeks are numbered as the
 * ISO weeks of the year (from Monday, the first holding a Thursday), whatever the client's locale.
 */
public class DeliverySchemeProceduresUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The weeks of the year (Integers, ascending) on which a scheme delivers that delivers every frequency weeks from
	 * its offset week on.
	 */
	public static ArrayList getDeliveryWeeksForYear(ProxyAppServer instance, int year, int frequency, int offsetWeek) {
		ArrayList weeks = new ArrayList();
		// The ISO week holding 28 December is always the last week of its year, so this gives 52
		// or 53.
		int weeksInYear = LocalDate.of(year, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		// Weeks before 1 are skipped: an offset of 0 with frequency 4 yields 4, 8 and so on up to
		// 52, and an offset above the year's week count yields an empty list.
		for (int week = Math.max(1, offsetWeek); week <= weeksInYear; week++) {
			// A frequency of 0 throws ArithmeticException once the loop runs.
			if ((week - offsetWeek) % frequency == 0) {
				weeks.add(Integer.valueOf(week));
			}
		}
		return weeks;
	}

	/** The client's locale, to be given back after the weeks are computed. */
	public static Locale preserveCurrentClientLocale(ProxyAppServer instance) {
		return Locale.getDefault();
	}

	public static void restoreCurrentClientLocale(Locale currentLocale) {
		Locale.setDefault(currentLocale);
	}
}
