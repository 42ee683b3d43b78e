/*
 * Stateless static helpers built on the JVM's default Calendar, time zone and locale. Nearly every
 * date method turns its argument into a new Calendar, does the arithmetic there and zeroes the
 * time with clear, while day differences and day comparisons go through dayNumber. The SQL helpers
 * write IN and NOT IN text with bind markers or inline values. The other groups (rounding,
 * padding, conversions, threads, commands) do not depend on each other.
 */
package obvatia.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helpers that the whole program shares: dates and weeks, rounding, padding, SQL lists.
 *
 * Weeks: a week is that of the default Calendar (its first day and first week of the year); the "ABS"
 * day numbering runs from 1 (Monday) to 7 (Sunday). Dates are returned as java.sql.Date without time.
 */
public final class ABSUtil {

	private static final Logger log = Logger.getLogger(ABSUtil.class);

	/** The revision number of a server version's hash, where one is known. */
	public static final Map<String, Long> hashToRevision = new HashMap<String, Long>();

	/**
	 * Milliseconds in a 24-hour day; dayNumber divides local time by it.
	 */
	private static final long DAY = 24L * 60L * 60L * 1000L;

	private ABSUtil() {
	}

	// ................................ calendar helpers ................................

	private static Calendar calendar(java.util.Date date) {
		// A new Calendar on each call, so no Calendar state is shared between threads.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	private static Date clear(Calendar c) {
		// Keeps the calendar's date and zone and zeroes the time of day, giving local midnight of
		// that day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new Date(c.getTimeInMillis());
	}

	/** The day of the date, as a count of days (local time). */
	private static long dayNumber(java.util.Date date) {
		Calendar c = calendar(date);
		// Adding the zone and summer-time offsets turns the instant into local wall-clock
		// milliseconds, so every moment of one local day maps to the same count. floorDiv keeps
		// days before 1970 right where plain division would round toward zero. Example: two local
		// midnights around a 23-hour day are 23 h apart in UTC, yet their counts differ by exactly
		// 1.
		return Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), DAY);
	}

	// ................................ conversions ................................

	/** The day of the given time; 0 and -999 (as the callers pass it) stand for no date and give null. */
	public static Date fromLongToDate(long millis) {
		// Example: 0 gives null rather than the first day of 1970; any other value is cut to local
		// midnight of its day.
		return millis == 0 || millis == -999 ? null : getDateClear(new Date(millis));
	}

	public static long fromDateToLong(java.util.Date date) {
		return date == null ? 0 : date.getTime();
	}

	public static Timestamp fromLongToTimestamp(long millis) {
		return new Timestamp(millis);
	}

	public static Time fromLongToTime(long millis) {
		return new Time(millis);
	}

	public static Date fromTimestampToDate(Timestamp timestamp) {
		return getDateClear(timestamp);
	}

	/** The date with the time of day of time. */
	public static Timestamp getSQLTimestamp(java.util.Date date, Time time) {
		Calendar d = calendar(date);
		Calendar t = calendar(time);
		// Only the time fields of time are copied; its own date part is ignored.
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		d.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
		return new Timestamp(d.getTimeInMillis());
	}

	public static Date getDateClear(java.util.Date date) {
		return clear(calendar(date));
	}

	public static Date getTruncSysdate() {
		return getDateClear(new java.util.Date());
	}

	/** Month from 1 to 12. */
	public static Date getDate(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds) {
		return new Date(getTimestamp(year, month, day, hour, minutes, seconds, milliseconds).getTime());
	}

	/** Month from 1 to 12. */
	public static Timestamp getTimestamp(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds) {
		Calendar c = Calendar.getInstance();
		// clear resets every field, including milliseconds and leftovers of the current time,
		// before the parts are set.
		c.clear();
		// month - 1 because Calendar counts months from 0. The lenient Calendar rolls a month of
		// 13 into January of the next year.
		c.set(year, month - 1, day, hour, minutes, seconds);
		c.set(Calendar.MILLISECOND, milliseconds);
		return new Timestamp(c.getTimeInMillis());
	}

	/** Month from 0 (January) to 11, as Calendar counts them. */
	public static Date getDateFromYearMonthDay(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Callers must not mix this with getDate and getTimestamp, whose months start at 1.
		c.set(year, month, day);
		return new Date(c.getTimeInMillis());
	}

	// ................................ comparing ................................

	/** Compares the days of two dates (time ignored): negative, 0 or positive; no date comes before every date. */
	public static int compareSQLDates(java.util.Date d1, java.util.Date d2) {
		if (d1 == null || d2 == null)
			return d1 == d2 ? 0 : d1 == null ? -1 : 1;
		// Day counts are compared, not getTime, so two times on the same local day compare equal.
		return Long.compare(dayNumber(d1), dayNumber(d2));
	}

	/** Compares two timestamps; with onlyDate, their days. */
	public static int compareTimestamps(Timestamp t1, Timestamp t2, boolean onlyDate) {
		return onlyDate ? compareSQLDates(t1, t2) : t1.compareTo(t2);
	}

	public static int compareLongs(long l1, long l2) {
		return Long.compare(l1, l2);
	}

	/** Compares two strings, null before any other. */
	public static int compareStrings(String s1, String s2) {
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		return s2 == null ? 1 : s1.compareTo(s2);
	}

	public static Date getMaxDate(java.util.Date d1, java.util.Date d2) {
		// On equal days d1 wins. A null d1 sorts first, so getMaxDate(null, d2) returns d2's day.
		return getDateClear(compareSQLDates(d1, d2) >= 0 ? d1 : d2);
	}

	public static Date getMinDate(java.util.Date d1, java.util.Date d2) {
		return getDateClear(compareSQLDates(d1, d2) <= 0 ? d1 : d2);
	}

	/** The later date; the other one when one is null. */
	public static Date getMaxDateAcceptNull(java.util.Date d1, java.util.Date d2) {
		if (d1 == null) {
			return d2 == null ? null : getDateClear(d2);
		}
		return d2 == null ? getDateClear(d1) : getMaxDate(d1, d2);
	}

	public static boolean containsDate(Collection<? extends java.util.Date> dates, java.util.Date date) {
		for (java.util.Date d : dates) {
			// Matches by day, so a stored date with a time still matches its midnight.
			if (compareSQLDates(d, date) == 0) {
				return true;
			}
		}
		return false;
	}

	// ................................ date arithmetic ................................

	public static Date getDatePlusDays(java.util.Date date, int days) {
		Calendar c = calendar(date);
		// Calendar.add keeps to local days across summer-time changes, and clear drops the time,
		// so the result is always a local midnight.
		c.add(Calendar.DAY_OF_MONTH, days);
		return clear(c);
	}

	public static Date getDatePlusWeeks(java.util.Date date, int weeks) {
		return getDatePlusDays(date, 7 * weeks);
	}

	public static Date getDatePlusMonths(java.util.Date date, int months) {
		Calendar c = calendar(date);
		// Calendar clamps to the month's end: adding one month to the 31st gives the last day of a
		// shorter next month.
		c.add(Calendar.MONTH, months);
		return clear(c);
	}

	public static Date getDatePlusYears(java.util.Date date, int years) {
		Calendar c = calendar(date);
		// Likewise, the 29th of February plus one year lands on the 28th.
		c.add(Calendar.YEAR, years);
		return clear(c);
	}

	/**
	 * The number of days between the two dates, whichever comes first, as the callers read it: the days of a period from
	 * its end to its start, the days or weeks from a loss to the invoice date, the age of a due date.
	 */
	public static int getNoDaysInBetween(java.util.Date d1, java.util.Date d2) {
		// Example: a date at 23:00 and the next day at 01:00 are 2 hours apart but one day count
		// apart, so the result is 1 in either argument order.
		return (int) Math.abs(dayNumber(d1) - dayNumber(d2));
	}

	/** The number of days between the two dates, whichever comes first (as getNoDaysInBetween, the name other callers use). */
	public static int getDaysBetween(java.util.Date d1, java.util.Date d2) {
		return getNoDaysInBetween(d1, d2);
	}

	/** Every day from start to end, both included. */
	public static ArrayList<Date> calculateAllDatesInPeriod(java.util.Date start, java.util.Date end) {
		ArrayList<Date> dates = new ArrayList<Date>();
		// Starts at start's midnight and steps a day at a time while the day is not after end; a
		// start later than end gives an empty list.
		for (Date d = getDateClear(start); compareSQLDates(d, end) <= 0; d = getDatePlusDays(d, 1)) {
			dates.add(d);
		}
		return dates;
	}

	/** The last day of each week from start to end, both included. */
	public static ArrayList<Date> calculateAllEndOfWeekDates(java.util.Date start, java.util.Date end) {
		ArrayList<Date> dates = new ArrayList<Date>();
		// Begins at the end of start's week. Example: with Monday as the first day, a start on
		// Monday and an end on the Wednesday of the same week add nothing.
		for (Date d = getDateLastDayOfWeek(start); compareSQLDates(d, end) <= 0; d = getDatePlusWeeks(d, 1)) {
			dates.add(d);
		}
		return dates;
	}

	/** The days from start to end (both included) that fall on dayOfWeek (Calendar.SUNDAY ... SATURDAY). */
	public static ArrayList<Date> getWeekDayOccurrencesInInterval(java.util.Date start, java.util.Date end, int dayOfWeek) {
		ArrayList<Date> dates = new ArrayList<Date>();
		// Lists every day first and then filters by weekday, so the work grows with the length of
		// the period.
		for (Date d : calculateAllDatesInPeriod(start, end)) {
			if (calendar(d).get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
				dates.add(d);
			}
		}
		return dates;
	}

	/** The first day after the date that falls on dayOfWeek (Calendar.SUNDAY ... SATURDAY). */
	public static Date getNextDayAfterDate(java.util.Date date, int dayOfWeek) {
		// Starts the day after, so a date already on dayOfWeek gives the same weekday a week
		// later. dayOfWeek must be 1 to 7 or the loop never ends.
		Date d = getDatePlusDays(date, 1);
		while (calendar(d).get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			d = getDatePlusDays(d, 1);
		}
		return d;
	}

	// ................................ weeks ................................

	/** The week of the date; of today when it is null (an open end date). */
	public static int getWeekNumber(java.util.Date date) {
		// Depends on the default Calendar's first day and minimal days of the first week, so the
		// same date can get different numbers under different default locales.
		return calendar(date != null ? date : new java.util.Date()).get(Calendar.WEEK_OF_YEAR);
	}

	/** The year that the date's week belongs to (it may differ from the date's year at the turn of the year); of today's week when it is null. */
	public static int getYearNumberOfWeek(java.util.Date date) {
		// Example: when the last days of December belong to week 1 of the next year, this returns
		// the next year while getYearNumber returns the current one.
		return calendar(date != null ? date : new java.util.Date()).getWeekYear();
	}

	/** {year of the week, week}. */
	public static int[] getYearWeekNumber(java.util.Date date) {
		return new int[] { getYearNumberOfWeek(date), getWeekNumber(date) };
	}

	public static int getWeeksInYear(int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Any date in week 1 fixes the week year, and getWeeksInWeekYear then gives 52 or 53 under
		// the default week rules.
		c.setWeekDate(year, 1, c.getFirstDayOfWeek());
		return c.getWeeksInWeekYear();
	}

	/** The number of weeks of the year of the date. */
	public static int getWeeksInYear(java.util.Date date) {
		return getWeeksInYear(getYearNumber(date));
	}

	/** The date of the day (Calendar.SUNDAY ... SATURDAY) in the week of the year. */
	public static Date getDateFromYearWeekDay(int year, int week, int dayOfWeek) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// dayOfWeek is a Calendar constant, not an ABS number, and the cleared calendar gives
		// midnight of that day.
		c.setWeekDate(year, week, dayOfWeek);
		return new Date(c.getTimeInMillis());
	}

	public static Date getDateFromYearWeekDayClear(int year, int week, int dayOfWeek) {
		return getDateClear(getDateFromYearWeekDay(year, week, dayOfWeek));
	}

	/** The last day of the week (Calendar.SUNDAY ... SATURDAY). */
	public static int getLastDayOfWeek() {
		// Example: a first day of Monday (2) gives (2 + 5) % 7 + 1 = 1, Sunday; a first day of
		// Sunday (1) gives 7, Saturday.
		return (Calendar.getInstance().getFirstDayOfWeek() + 5) % 7 + 1;
	}

	public static Date getDateFirstDayOfWeek(java.util.Date date) {
		Calendar c = calendar(date);
		// The number of days back to the week's first day. Example: with first day Monday (2),
		// Wednesday (4) gives 2, and Sunday (1) gives (1 - 2 + 7) % 7 = 6 because Sunday ends that
		// week.
		int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return clear(c);
	}

	public static Date getDateLastDayOfWeek(java.util.Date date) {
		return getDatePlusDays(getDateFirstDayOfWeek(date), 6);
	}

	/** The last day of the week before the date's week. */
	public static Date getPrevEndOfWeekBeforeDate(java.util.Date date) {
		return getDatePlusDays(getDateFirstDayOfWeek(date), -1);
	}

	/** How many last days of a week lie from the earlier date (included) to the later one (excluded). */
	public static int getNoWeeksEndsInBetween(java.util.Date d1, java.util.Date d2) {
		java.util.Date from = compareSQLDates(d1, d2) <= 0 ? d1 : d2;
		java.util.Date to = from == d1 ? d2 : d1;
		int n = 0;
		// Counts from the end of the earlier date's week (counted even when it is that date
		// itself) up to, but not including, the later date. Example with Sunday as last day:
		// Monday to the Monday after gives 1, and Sunday to the next Sunday gives 1.
		for (Date d = getDateLastDayOfWeek(from); compareSQLDates(d, to) < 0; d = getDatePlusWeeks(d, 1)) {
			n++;
		}
		return n;
	}

	/** The number of weeks from week1 of year1 to week2 of year2. */
	public static int getNoWeeksInBetween(int year1, int week1, int year2, int week2) {
		int first = Calendar.getInstance().getFirstDayOfWeek();
		// Both weeks are reduced to their first day and their day counts subtracted. The
		// difference is a multiple of 7, so the division is exact, and it is negative when the
		// second week comes first.
		return (int) (dayNumber(getDateFromYearWeekDay(year2, week2, first)) - dayNumber(getDateFromYearWeekDay(year1, week1, first))) / 7;
	}

	/** 1 (Monday) to 7 (Sunday). */
	public static int getABSDayOfWeek(java.util.Date date) {
		return fromJavaToABSDayOfWeek(calendar(date).get(Calendar.DAY_OF_WEEK));
	}

	/** Calendar.SUNDAY (1) ... SATURDAY (7) to 1 (Monday) ... 7 (Sunday). */
	public static int fromJavaToABSDayOfWeek(int javaDayOfWeek) {
		// Example: Sunday (1) gives (1 + 5) % 7 + 1 = 7, Monday (2) gives 1, and Saturday (7)
		// gives 6.
		return (javaDayOfWeek + 5) % 7 + 1;
	}

	/** 1 (Monday) ... 7 (Sunday) to Calendar.SUNDAY (1) ... SATURDAY (7). */
	public static int fromABSToJavaDayOfWeek(int absDayOfWeek) {
		// Example: Monday (1) gives 2, Saturday (6) gives 7, and Sunday (7) gives 7 % 7 + 1 = 1.
		return absDayOfWeek % 7 + 1;
	}

	/** The Monday of the date's week. */
	public static Date getDateABSFirstDayOfWeek(java.util.Date date) {
		// Fixed to Monday whatever the default first day is. Example: a Wednesday (ABS 3) moves 1
		// - 3 = -2 days, and getDatePlusDays also clears the time.
		return getDatePlusDays(date, 1 - getABSDayOfWeek(date));
	}

	/** The Sunday of the date's week. */
	public static Date getDateABSLastDayOfWeek(java.util.Date date) {
		return getDatePlusDays(date, 7 - getABSDayOfWeek(date));
	}

	// ................................ months and years ................................

	public static int getYearNumber(java.util.Date date) {
		return calendar(date).get(Calendar.YEAR);
	}

	/** 1 (January) to 12. */
	public static int getMonthNumber(java.util.Date date) {
		return calendar(date).get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth(java.util.Date date) {
		return calendar(date).get(Calendar.DAY_OF_MONTH);
	}

	public static int getNoOfDaysOfMonth(java.util.Date date) {
		return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static Date getDateLastDayOfMonth(java.util.Date date) {
		Calendar c = calendar(date);
		// getActualMaximum gives 28, 29, 30 or 31 for that month and year.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return clear(c);
	}

	/** The last day of the date's month. */
	public static Date getLastMonthDate(java.util.Date date) {
		return getDateLastDayOfMonth(date);
	}

	/** The date that stands for "no end": 31.12.9999. */
	public static Date getABSMaxDate() {
		// Calendar.DECEMBER because getDateFromYearMonthDay counts months from 0.
		return getDateFromYearMonthDay(9999, Calendar.DECEMBER, 31);
	}

	public static Timestamp getABSMaxTimestamp() {
		return new Timestamp(getABSMaxDate().getTime());
	}

	/** The date that stands for "no start": 01.01.1900. */
	public static Date getABSMinDate() {
		return getDateFromYearMonthDay(1900, Calendar.JANUARY, 1);
	}

	// ................................ formatting ................................

	public static DateFormat getDefaultDateFormat() {
		return DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public static String getABSDateFormatted(Locale locale, java.util.Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
	}

	public static String getCurrentDateToString() {
		// A new SimpleDateFormat on each call, because an instance keeps formatting state and must
		// not be shared between threads.
		return new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
	}

	public static String getCurrentDateTimeToString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** yyyyMMddHHmmss, as log file names take it. */
	public static String getTimestampToString(Timestamp timestamp) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp);
	}

	/** A name part that no other log file has. */
	public static String getUniqueMaskForLogFile() {
		// The 14 digits of the current second plus the first 8 characters of a random UUID, so two
		// names made in the same second still differ.
		return getTimestampToString(new Timestamp(System.currentTimeMillis())) + "_" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The locale of a language code ("en", "de_CH", ...). */
	public static Locale getLocale(String languageCode) {
		// Splits on underscore or hyphen. A third part is ignored, so de_CH_x gives de and CH.
		String[] parts = languageCode.split("[_-]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	/** The charset of the export charset setting: 0 the platform's, 1 UTF-8, 2 ISO-8859-1. */
	public static String getCharsetForSystemSetting(int setting) {
		switch (setting) {
		case 0:
			return Charset.defaultCharset().name();
		case 1:
			return StandardCharsets.UTF_8.name();
		case 2:
			return StandardCharsets.ISO_8859_1.name();
		default:
			throw new IllegalArgumentException("Unknown charset setting " + setting);
		}
	}

	// ................................ numbers ................................

	/** The value rounded half up to the decimals. */
	public static double round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// Double.toString gives the shortest decimal that names the double, so 2.675 rounds to
		// 2.68, whereas new BigDecimal(double) would see the binary value just below 2.675 and
		// give 2.67. NaN and infinities come back unchanged because BigDecimal cannot hold them.
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	public static double roundUp(double value) {
		// Rounding to 6 decimals first keeps floating-point noise from pushing a whole number up:
		// 2.0000000001 becomes 2.0 and rounds up to 2, not 3.
		return Math.ceil(round(value, 6));
	}

	/** The quantity rounded up to whole items. */
	public static long roundUpAutoReplQty(double quantity) {
		// Same 6-decimal step as roundUp. The cast to long saturates at Long.MAX_VALUE or
		// Long.MIN_VALUE for values beyond its range.
		return (long) Math.ceil(round(quantity, 6));
	}

	/** The rest of the division, never negative. */
	public static int calculateRest(int value, int divisor) {
		// Example: floorMod(-1, 7) is 6 where -1 % 7 is -1; a divisor of 0 throws
		// ArithmeticException.
		return Math.floorMod(value, divisor);
	}

	/** The float as the double that its decimal text says (0.1f gives 0.1). */
	public static double getFloatAsDouble(float value) {
		// A plain widening cast would give 0.10000000149011612 for 0.1f.
		return Double.parseDouble(Float.toString(value));
	}

	/** The value as an int; defaultValue when it is null or not a number. */
	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			// Any Number is narrowed by intValue: 4.9 becomes 4, and a long beyond int range
			// wraps.
			return ((Number) value).intValue();
		}
		try {
			// The text is trimmed first, so ' 42 ' gives 42, while '4.2' does not parse and gives
			// defaultValue.
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The value as a long; defaultValue when it is null or not a number. */
	public static long toLong(Object value, long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? defaultValue : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The number with leading zeros (or spaces) to the length. */
	public static String getFixLengthLong(long value, int length, boolean leadingZeros) {
		// Longer numbers are kept whole, since LeftPad never cuts.
		return LeftPad(String.valueOf(value), length, leadingZeros ? '0' : ' ');
	}

	public static String fill2chars(String s) {
		return LeftPad(s, 2, '0');
	}

	public static boolean containsJustDigits(String s) {
		// Character.isDigit also accepts digits of other scripts, not only 0-9.
		return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
	}

	public static boolean isHexaNumeric(String s) {
		return s != null && !s.isEmpty() && s.matches("[0-9A-Fa-f]+");
	}

	// ................................ strings ................................

	/** The value's text padded on the right with c to the length (longer text stays whole). */
	public static String rightPad(Object value, int length, char c) {
		// String.valueOf turns null into the text null, which is then padded like any other value.
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		while (sb.length() < length) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** The value's text padded on the right with c, or cut, to exactly the length. */
	public static String rightPadAndTrim(Object value, int length, char c) {
		String s = rightPad(value, length, c);
		// Example: ('ab', 4, '*') gives 'ab**', and ('abcdef', 3, ' ') gives 'abc'.
		return s.substring(0, length);
	}

	public static String RightPad(Object value, int length, char c) {
		return rightPad(value, length, c);
	}

	/** As RightPad; with trim, a longer text is cut to the length. */
	public static String RightPad(Object value, int length, char c, boolean trim) {
		return trim ? rightPadAndTrim(value, length, c) : rightPad(value, length, c);
	}

	/** The value's text padded on the left with c to the length. */
	public static String LeftPad(Object value, int length, char c) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		while (sb.length() < length) {
			// Inserts at the front one character at a time; ('7', 3, '0') gives '007'.
			sb.insert(0, c);
		}
		return sb.toString();
	}

	public static void concatenateStringsToStringBuilder(StringBuilder builder, String... strings) {
		for (String s : strings) {
			builder.append(s);
		}
	}

	public static String getMD5HashForString(String s) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x prints each byte as two lowercase hex digits, and Formatter treats a negative
			// byte as unsigned, so the result is always 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	// ................................ lists and SQL ................................

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** The list without repeated elements, in the order of their first appearance. */
	public static ArrayList removeDuplicates(List list) {
		// LinkedHashSet drops elements equal to an earlier one by equals and hashCode, and keeps
		// insertion order.
		return new ArrayList(new LinkedHashSet(list));
	}

	/** Adds the elements from index from (included) to to (excluded) of the list to target, and returns target. */
	public static ArrayList getRangeFromArrayList(List list, int from, int to, ArrayList target) {
		// from is raised to 0 and to is capped at the list size, so out-of-range bounds add fewer
		// elements instead of throwing.
		for (int i = Math.max(0, from); i < to && i < list.size(); i++) {
			target.add(list.get(i));
		}
		return target;
	}

	/** "(?, ?, ..., ?)": n bind variables. */
	public static String addMarksInSQLStatement(int n) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			// With n of 0 the result is '()'.
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.append(")").toString();
	}

	/** "(column in (?, ...) or column in (?, ...))": n bind variables, 1000 at most in one list (Oracle's limit). */
	public static String prepareConditionsForSqlInSplitted(String column, int n) {
		return splitted(column, " in ", " or ", n, 1000);
	}

	/** As prepareConditionsForSqlInSplitted(column, n), the values written into the SQL. */
	public static String prepareConditionsForSqlInSplitted(String column, List<?> values, int n) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			// Every 1000th value opens a new list joined with or. Example: the values 1, a'b and 3
			// give (col in (1, 'a''b', 3)).
			if (i % 1000 == 0) {
				sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
			} else {
				sb.append(", ");
			}
			Object v = values.get(i);
			// Numbers go in as written; anything else is quoted, with each single quote doubled. n
			// must not exceed values.size().
			sb.append(v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("'", "''") + "'");
		}
		// With no values the text is (1 = 0), a condition no row meets.
		return sb.append(n == 0 ? "1 = 0)" : "))").toString();
	}

	/** "(column not in (?, ...) and column not in (?, ...))": n bind variables, max in one list. */
	public static String prepareConditionsForSqlNotInSplitted(String column, int n, int max) {
		return splitted(column, " not in ", " and ", n, max);
	}

	/** "column in (v1, v2, ...)" with the numbers written into the SQL. */
	public static <T extends Number> String prepareConditionsForOptimizedSqlIn(String column, ArrayList<T> values) {
		StringBuilder sb = new StringBuilder(column).append(" in (");
		for (int i = 0; i < values.size(); i++) {
			// longValue drops any fractional part of the values.
			sb.append(i == 0 ? "" : ", ").append(values.get(i).longValue());
		}
		return sb.append(")").toString();
	}

	private static String splitted(String column, String in, String join, int n, int max) {
		if (n == 0) {
			// An empty list matches no row for in and every row for not in, which keeps the
			// surrounding SQL valid.
			return in.contains("not") ? "(1 = 1)" : "(1 = 0)";
		}
		StringBuilder sb = new StringBuilder("(");
		// Example: n of 2500 with max 1000 gives lists of 1000, 1000 and 500 markers. max must be
		// positive, or start never advances.
		for (int start = 0; start < n; start += max) {
			if (start > 0) {
				sb.append(join);
			}
			sb.append(column).append(in).append(addMarksInSQLStatement(Math.min(max, n - start)));
		}
		return sb.append(")").toString();
	}

	// ................................ running ................................

	public static void runGC() {
		System.gc();
	}

	public static boolean isLinuxOS() {
		// Locale.ROOT keeps the lowercasing independent of the default locale.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("linux");
	}

	public static void logMessage(Logger logger, Level level, String message) {
		logger.log(level, message);
	}

	/** Runs the task on the Swing event thread: at once when already on it, else waits for it. */
	public static void executeOnEventDispatchThread(Runnable task) throws InvocationTargetException, InterruptedException {
		// invokeAndWait throws when called on the event thread itself, so the task runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeAndWait(task);
		}
	}

	/** As executeOnEventDispatchThread, a failure of the task only logged. */
	public static void executeOnEventDispatchThreadSilently(Runnable task) {
		try {
			executeOnEventDispatchThread(task);
		} catch (RuntimeException | InvocationTargetException e) {
			log.error("Task on the event thread failed", e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Stops the executor and waits up to the milliseconds for its tasks; then interrupts them. */
	public static void shutdownAndAwaitTerminationExecutorService(ExecutorService executor, long millis) {
		executor.shutdown();
		try {
			if (!executor.awaitTermination(millis, TimeUnit.MILLISECONDS)) {
				// Interrupts the tasks still running once the wait has run out.
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the command of the operating system, its output going to the log, and waits for it. */
	public static void executeCommand(MessageQueueThread logFile, String command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(isLinuxOS() ? new String[] { "sh", "-c", command } : new String[] { "cmd", "/c", command });
		// Merging stderr into stdout lets one reader drain both, so the command cannot block on a
		// full error pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			// Reads to the end even without a log, so the output is always drained before waitFor.
			while ((line = out.readLine()) != null) {
				if (logFile != null) {
					logFile.add(line);
				}
			}
		}
		p.waitFor();
	}
}
