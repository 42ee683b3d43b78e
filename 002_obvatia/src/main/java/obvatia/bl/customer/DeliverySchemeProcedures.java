/*
 * Works out when a customer is next delivered by scanning day by day from a start date, trying
 * offsets 0 through DAYS_AHEAD. A day passes when three things hold: its weekday is among the
 * allowed merchandise days, one of the customer's delivery schemes for that weekday and plant
 * delivers in that week, and, when asked, the customer is not closed. isDeliverySchemeActive and
 * isWeekDeliveryWeek decide the frequency weeks. The visit map, the route-stop search and the
 * visited checks are built on this scan and call it again from the day after each hit. The private
 * scan leaves the scheme it matched in a per-thread slot that getDeliveryScheme reads, so that
 * getter must follow the lookup on the same thread.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.stereotype.Service;

@Service
public class DeliverySchemeProcedures {

	/** How many days on the next delivery date is looked for. */
	private static final int DAYS_AHEAD = 366;

	/** The delivery scheme of the last next delivery date looked up, per thread. */
	private final ThreadLocal<DeliveryScheme> currentDeliveryScheme = new ThreadLocal<DeliveryScheme>();

	/**
	 * Gives the customer's delivery schemes for a weekday at a plant; the scans take the first one
	 * whose frequency week covers the date.
	 */
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	private IPDCustomer pdCustomer;

	private IPDDepartment pdDepartment;

	/**
	 * A close status of 0 is the only value that lets a day through in the scans here; any other
	 * value skips the day.
	 */
	private IPDNonBusinessDay pdNonBusinessDay;

	/**
	 * Used only to ask whether stops were moved in for the customer on a date.
	 */
	private IPDStop pdStop;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Loads the standard delivery lines of a product-list line, which isStopped then checks.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	private IPDRouteStop pdRouteStop;

	/**
	 * The visits of the customer in the year, per week of the year (Integer) the list of its delivery dates: by the
	 * standard delivery line's scheme when the line has one, else by the customer's delivery schemes; a day on which a
	 * temporary stop of the line holds, or that the customer is closed, is passed over.
	 */
	public HashMap calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) throws ServerArchipelException {
		// Keyed by ABSUtil.getWeekNumber; within a week the dates come in ascending order because
		// each search starts the day after the previous visit.
		HashMap<Integer, ArrayList<Date>> visits = new HashMap<Integer, ArrayList<Date>>();
		// Date.valueOf needs the yyyy-mm-dd form with a four-digit year, otherwise it throws
		// IllegalArgumentException.
		Date date = Date.valueOf(year + "-01-01");
		Date lastDate = Date.valueOf(year + "-12-31");
		while (true) {
			// When the line has its own scheme, that scheme alone decides and the line's stopped
			// days are already skipped inside that search; otherwise the customer's schemes are
			// used with no merchandise restriction, and the line's stops are checked below.
			Date visitDate = stdDeliveryLine != null && stdDeliveryLine.getDeliveryScheme() != null
					? getNextDeliveryDate(date, stdDeliveryLine.getDeliveryScheme(), stdDeliveryLine, true, customerID, false)
					: getNextDeliveryDate(date, customerID, departmentID, 0, true);
			// The search may run past the year, so the first date after December 31 ends the map,
			// as does finding no date at all.
			if (visitDate == null || ABSUtil.compareSQLDates(visitDate, lastDate) > 0) {
				return visits;
			}
			// Needed for the customer-scheme branch, which knows nothing of the line; for example
			// a visit on a stopped Tuesday is dropped and the search goes on from Wednesday.
			if (stdDeliveryLine != null && stdDeliveryLine.getDateStop(visitDate) != null) {
				date = ABSUtil.getDatePlusDays(visitDate, 1);
				continue;
			}
			Integer week = Integer.valueOf(ABSUtil.getWeekNumber(visitDate));
			if (!visits.containsKey(week)) {
				visits.put(week, new ArrayList<Date>());
			}
			visits.get(week).add(visitDate);
			// Moving one day past the hit keeps a date from being found twice and makes every pass
			// of the loop advance.
			date = ABSUtil.getDatePlusDays(visitDate, 1);
		}
	}

	public DeliveryScheme getDeliveryScheme() {
		// Returns the scheme left by the last private scan on this thread, or null if it found no
		// date or none has run; the line-scheme overload and
		// getNextDeliveryDateAccordingToDeliveryScheme never change it.
		return currentDeliveryScheme.get();
	}

	/**
	 * The first day from the date on (the date included, at most a year ahead) on which the customer is
	 * delivered by its delivery schemes of this plant: a day of the week of a scheme, in a week of the
	 * scheme's frequency; where the customer keeps delivery days of the type of merchandise (any when 0),
	 * one of those that the department (any when 0 or less) is not kept from; with checkNonBusinessDays a
	 * day that the customer is closed is passed over. Null when there is none.
	 */
	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) throws ServerArchipelException {
		// The merchandise days are worked out once here, so the scan only has to filter by
		// weekday.
		return getNextDeliveryDate(date, customerID, merchandiseDays(customerID, departmentID, typeOfMerchandise), checkNonBusinessDays);
	}

	/**
	 * The days of the week the customer is delivered on with the type of merchandise (none when 0), of those the
	 * department (any when 0 or less) is not kept from; null where the customer keeps no such days, so any day goes.
	 */
	private ArrayList merchandiseDays(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// A type of 0 or below skips the lookup, so the empty list becomes null and no weekday is
		// excluded.
		ArrayList merchandiseDays = typeOfMerchandise > 0 ? pdCustomer.getAllDeliveryDays(customerID, typeOfMerchandise) : new ArrayList();
		if (merchandiseDays.isEmpty()) {
			return null;
		}
		// With a department, the department's days replace the customer's: customer days {Mon,
		// Thu} and department days {Thu, Fri} give {Thu, Fri}. An empty department list lets no
		// weekday pass, and the scan then returns null.
		return departmentID > 0 ? pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise) : merchandiseDays;
	}

	/** As above, on the merchandise days given (any day when null); the scheme that delivers then is kept as the delivery scheme (none: null). */
	private Date getNextDeliveryDate(Date date, long customerID, ArrayList merchandiseDays, boolean checkNonBusinessDays) throws ServerArchipelException {
		// Needs a current session whose business unit has a plant; only that plant's schemes are
		// considered.
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		// Runs while day <= DAYS_AHEAD, so the start date plus up to 366 more days are tried, 367
		// in all.
		for (int day = 0; day <= DAYS_AHEAD; day++) {
			Date deliveryDate = ABSUtil.getDatePlusDays(date, day);
			int dayOfWeek = ABSUtil.getABSDayOfWeek(deliveryDate);
			// contains goes through Day.equals against each stored entry. Example: starting on a
			// Monday with days {Wed}, offsets 0 and 1 are skipped and offset 2 is the first one
			// tested.
			if (merchandiseDays != null && !merchandiseDays.contains(new Day(dayOfWeek))) {
				continue;
			}
			Iterator schemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayOfWeek, true, plantID).iterator();
			DeliveryScheme scheme = null;
			boolean delivered = false;
			// Stops at the first scheme whose frequency week covers the date, and that scheme is
			// the one stored below.
			while (schemes.hasNext() && !delivered) {
				scheme = (DeliveryScheme) schemes.next();
				delivered = isDeliverySchemeActive(scheme, deliveryDate);
			}
			// A day with no active scheme, or a delivery day on which the customer is closed,
			// sends the scan on to the next day.
			if (delivered && (!checkNonBusinessDays || pdNonBusinessDay.getCloseStatusForCustomer(customerID, deliveryDate) == 0)) {
				// The slot is per thread, so concurrent calls on this shared service do not
				// overwrite each other's scheme.
				currentDeliveryScheme.set(scheme);
				return deliveryDate;
			}
		}
		// Cleared so that getDeliveryScheme never reports the scheme of an earlier lookup after a
		// failed search.
		currentDeliveryScheme.set(null);
		return null;
	}

	/** As above, for any delivery point: each caller passes -1 (none). */
	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException {
		return getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
	}

	/**
	 * As above; perPLPC, the date of the customer's product-list line of the product, size and finishing method: a day
	 * on which a temporary stop holds each of its standard delivery lines in force then is passed over (null when no
	 * day is left within a year).
	 */
	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk) throws ServerArchipelException {
		// Computed once and reused by every retry in the loop below.
		ArrayList merchandiseDays = merchandiseDays(customerID, departmentID, typeOfMerchandise);
		Date deliveryDate = getNextDeliveryDate(date, customerID, merchandiseDays, checkNonBusinessDays);
		// The product-list line is the one in force on the start date, not on the delivery date
		// found. With perPLPC false, or no such line, the first date is returned unchanged.
		ProductListPerCustomer plpc = perPLPC ? pdProductListPerCustomer.getOldProductListPerCustomer(date, customerID, productID, sizeDefinitionID, fmID) : null;
		if (plpc == null) {
			return deliveryDate;
		}
		ArrayList lines = pdStandardDeliveryLine.loadAllForPLPC(plpc.getID());
		// Bounds the retries to a year after the start date, because each retry begins a fresh
		// scan of its own.
		Date lastDate = ABSUtil.getDatePlusDays(date, DAYS_AHEAD);
		// Each retry starts the day after a stopped date and overwrites the thread's delivery
		// scheme, so afterwards that scheme belongs to the date returned. Example: the first hit
		// is Monday with every active line stopped, and the next hit is Thursday with one line
		// running, so Thursday is returned.
		while (deliveryDate != null && isStopped(lines, deliveryDate)) {
			deliveryDate = getNextDeliveryDate(ABSUtil.getDatePlusDays(deliveryDate, 1), customerID, merchandiseDays, checkNonBusinessDays);
			if (deliveryDate != null && ABSUtil.compareSQLDates(deliveryDate, lastDate) > 0) {
				return null;
			}
		}
		return deliveryDate;
	}

	/** Whether a temporary stop holds each of the standard delivery lines in force on the date, and one is. */
	private static boolean isStopped(ArrayList lines, Date date) {
		// Becomes true only once an active line is seen, so a date with no line in force counts as
		// not stopped.
		boolean stopped = false;
		for (Object line : lines) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) line;
			if (sdl.isActive(date)) {
				// One running active line is enough for a delivery, so the answer is false at
				// once. Example: line A active and stopped with line B inactive gives true; adding
				// an active unstopped line C gives false.
				if (sdl.getDateStop(date) == null) {
					return false;
				}
				stopped = true;
			}
		}
		return stopped;
	}

	/**
	 * The first day from the date on (at most a year ahead) on which the standard delivery line is delivered by its
	 * delivery scheme: a day of the scheme, in a week of its frequency, on which no temporary stop of the line holds;
	 * with checkNonBusinessDays a day that the customer is closed is passed over. With lookForStopMovedIn a day on
	 * which a stop was moved in for the customer counts as well. Null when there is none.
	 */
	public Date getNextDeliveryDate(Date date, CustomerDeliverySchemePerWeek deliveryScheme, StandardDeliveryLine sdl, boolean checkNonBusinessDays, long customerID, boolean lookForStopMovedIn) throws ServerArchipelException {
		for (int day = 0; day <= DAYS_AHEAD; day++) {
			Date deliveryDate = ABSUtil.getDatePlusDays(date, day);
			// A scheme with no day list never delivers by itself; only a moved-in stop can then
			// make a day count.
			boolean delivered = deliveryScheme.getAllDays() != null && deliveryScheme.getAllDays().contains(new Day(ABSUtil.getABSDayOfWeek(deliveryDate)))
					&& isDeliverySchemeActive(deliveryScheme, deliveryDate);
			if (!delivered && lookForStopMovedIn) {
				// A moved-in stop makes the day count even off the scheme's weekdays and frequency
				// weeks, but the line's stops and the closed days still apply below.
				delivered = !pdStop.getMovedInStopsForCustomerAndDate(customerID, deliveryDate).isEmpty();
			}
			// With no line there is no stop to check.
			if (delivered && (sdl == null || sdl.getDateStop(deliveryDate) == null)
					&& (!checkNonBusinessDays || pdNonBusinessDay.getCloseStatusForCustomer(customerID, deliveryDate) == 0)) {
				return deliveryDate;
			}
		}
		return null;
	}

	/**
	 * The first day from the date on (at most a year ahead) on which the customer is delivered by this delivery
	 * scheme of the plant, in a week of the scheme's frequency, the customer not being closed: one of the delivery
	 * days of the product-list line where it holds some, and of the customer's delivery days of the type of
	 * merchandise where it keeps some; null when there is none.
	 */
	public Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme ds, Plant plant, long customerID, ProductListPerCustomer plpc, int typeOfMerchandise, Date date) throws ServerArchipelException {
		// Department 0 means the customer's own merchandise days are used as they are.
		ArrayList merchandiseDays = merchandiseDays(customerID, 0, typeOfMerchandise);
		// Stays empty when there is no product-list line or it has no days, and an empty list
		// restricts nothing.
		ArrayList plpcDays = new ArrayList();
		if (plpc != null && plpc.getDeliveryDays() != null) {
			for (Object deliveryDay : plpc.getDeliveryDays()) {
				plpcDays.add(new Day(((DeliveryDay) deliveryDay).getDayNumber()));
			}
		}
		for (int day = 0; day <= DAYS_AHEAD; day++) {
			Date deliveryDate = ABSUtil.getDatePlusDays(date, day);
			int dayOfWeek = ABSUtil.getABSDayOfWeek(deliveryDate);
			Day weekDay = new Day(dayOfWeek);
			// The in-memory checks come first, so the scheme query runs only on days that could
			// still pass.
			if (!isDeliverySchemeActive(ds, deliveryDate) || (!plpcDays.isEmpty() && !plpcDays.contains(weekDay))
					|| (merchandiseDays != null && !merchandiseDays.contains(weekDay))) {
				continue;
			}
			Iterator schemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayOfWeek, true, plant.getID()).iterator();
			while (schemes.hasNext()) {
				// Only the given scheme counts, matched by id; the closed check is always made
				// here, with no flag to turn it off.
				if (((DeliveryScheme) schemes.next()).getID() == ds.getID() && pdNonBusinessDay.getCloseStatusForCustomer(customerID, deliveryDate) == 0) {
					return deliveryDate;
				}
			}
		}
		return null;
	}

	/**
	 * The customer's route stop on its next delivery date from the requested date on (at most a year ahead) that a
	 * route of the plant drives, at the delivery point (any when 0 or less); null when there is none.
	 */
	public RouteStop getNextRouteStopForCustomer(Date requestedDate, long customerID, int departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID, long plantID) throws ServerArchipelException {
		Date date = requestedDate;
		// The bound counts from the requested date, while each failed route lookup restarts the
		// scan the day after the delivery date just found.
		Date lastDate = ABSUtil.getDatePlusDays(requestedDate, DAYS_AHEAD);
		// Worked out once, so restarting the scan needs no new lookup.
		ArrayList merchandiseDays = merchandiseDays(customerID, departmentID, typeOfMerchandise);
		while (date != null && ABSUtil.compareSQLDates(date, lastDate) <= 0) {
			// The delivery dates come from the schemes of the session's plant; plantID is used
			// only to pick the route stop.
			Date deliveryDate = getNextDeliveryDate(date, customerID, merchandiseDays, checkNonBusinessDays);
			if (deliveryDate == null) {
				return null;
			}
			// A delivery date without a route stop is passed over. Example: a Monday delivery with
			// no stop and a Thursday one with a stop give Thursday's stop.
			RouteStop routeStop = pdRouteStop.getRouteStopForCustomerOnDate(customerID, deliveryPointID, plantID, deliveryDate);
			if (routeStop != null) {
				return routeStop;
			}
			date = ABSUtil.getDatePlusDays(deliveryDate, 1);
		}
		return null;
	}

	/** As above, on a route of the current business unit's plant. */
	public RouteStop getNextRouteStopForCustomer(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException {
		// The cast keeps only the low 32 bits, so the department id must fit in an int.
		return getNextRouteStopForCustomer(date, customerID, (int) departmentID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID,
				AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID());
	}

	/** The customer's route stop on a route driven on the date, at the delivery point (any when 0 or less); null when there is none. */
	public RouteStop getRouteStopForCustomer(Date firstDeliveryDate, long customerID, long deliveryPointID) throws ServerArchipelException {
		// A null date returns null without a query; -1 is passed as the plant.
		return firstDeliveryDate == null ? null : pdRouteStop.getRouteStopForCustomerOnDate(customerID, deliveryPointID, -1L, firstDeliveryDate);
	}

	/** As above, on a route of the plant; each caller passes no department (0). */
	public RouteStop getRouteStopForCustomer(Date requestedDate, long customerID, long delPointID, Plant plant, long departmentID) throws ServerArchipelException {
		// Needs a non-null plant whenever the date is set.
		return requestedDate == null ? null : pdRouteStop.getRouteStopForCustomerOnDate(customerID, delPointID, plant.getID(), requestedDate);
	}

	/** Whether the customer is delivered on the date by its delivery schemes (and, with checkNonBusinessDays, open). */
	public boolean isCustomerVisited(Date visitDate, long customerID, boolean checkNonBusinessDays) throws ServerArchipelException {
		// Department -1 and merchandise type 0 put no restriction on the weekday. The date counts
		// as visited only if the scan's first hit is that date: a Tuesday visit date with the next
		// delivery on Thursday gives false. This call also sets the thread's delivery scheme.
		Date deliveryDate = getNextDeliveryDate(visitDate, customerID, -1L, 0, checkNonBusinessDays);
		return deliveryDate != null && ABSUtil.compareSQLDates(deliveryDate, visitDate) == 0;
	}

	/**
	 * Whether the customer is delivered on the date by its delivery schemes (with weekCheck on some day of the date's
	 * week), or a stop of a route driven on the date was moved in for it.
	 */
	public boolean isCustomerVisitedOrHasMovedInStop(Date visitDate, long customerID, boolean checkNonBusinessDays, boolean weekCheck)
			throws ServerArchipelException {
		if (weekCheck) {
			// Starting on the first day of the week and accepting any hit up to its last day tells
			// whether any day of that week is a delivery day.
			Date deliveryDate = getNextDeliveryDate(ABSUtil.getDateABSFirstDayOfWeek(visitDate), customerID, -1L, 0, checkNonBusinessDays);
			if (deliveryDate != null && ABSUtil.compareSQLDates(deliveryDate, ABSUtil.getDateABSLastDayOfWeek(visitDate)) <= 0) {
				return true;
			}
		} else if (isCustomerVisited(visitDate, customerID, checkNonBusinessDays)) {
			return true;
		}
		// Moved-in stops are looked up on the date itself, even with weekCheck.
		return !pdStop.getMovedInStopsForCustomerAndDate(customerID, visitDate).isEmpty();
	}

	/** Whether the date lies in a week in which the scheme delivers. */
	public static boolean isDeliverySchemeActive(DeliveryScheme deliveryScheme, Date date) {
		// Pairs the week number with the year the week belongs to, taken from getYearNumberOfWeek,
		// rather than with the calendar year.
		return isWeekDeliveryWeek(ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), deliveryScheme.getFrequency(), deliveryScheme.getOffsetWeek());
	}

	/**
	 * Whether a scheme that delivers every frequency weeks, from the week offsetWeek on, delivers in the
	 * week of the year: weeks are counted on from week 1 of the year 2000, so that the rhythm goes on
	 * over the turn of a year.
	 */
	public static boolean isWeekDeliveryWeek(int year, int week, int frequency, int offsetWeek) {
		// A frequency of 1 or below means every week, and this return also keeps the modulo below
		// from dividing by zero.
		if (frequency <= 1) {
			return true;
		}
		// Subtracting offsetWeek lets each scheme start its rhythm on its own week.
		int weeks = ABSUtil.getNoWeeksInBetween(year, week, 2000, 1) - offsetWeek;
		// Java's % can give a negative result, so the frequency is added back before the second %.
		// With frequency 3: a count of 7 gives 1 (not delivered), a count of -4 gives -1, then 2
		// (not delivered), and a count of -3 gives 0 (delivered).
		return (weeks % frequency + frequency) % frequency == 0;
	}

	/** The same on the date itself. */
	public boolean isCustomerVisitedOrHasMovedInStop(Date visitDate, long customerID, boolean checkNonBusinessDays) throws ServerArchipelException {
		return isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays, false);
	}
}
