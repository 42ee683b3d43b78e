/*
 * A persistent line of a standard delivery: one product list of a distribution point delivered
 * under a weekly delivery scheme. It carries amounts per day, free and fixed rent quantities, a
 * season and a validity span. Its methods answer date questions against that span and against the
 * line's temporary delivery stops; each scans the stop list in order and leaves the day test to
 * TemporaryDeliveryStop.covers. equalsOnUniqueIndex compares two lines by the ids of their
 * references rather than by object identity.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;
import obvatia.util.ABSUtil;

public class StandardDeliveryLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<AmountPerDay> allAmounts;
	private ArrayList allRelatedLines;
	/**
	 * Only read here; no method in this class changes it.
	 */
	private int changeFlags;
	private Date dateActive;
	private Date dateInactive;
	private CustomerDeliverySchemePerWeek deliveryScheme;
	private int fixedRentQuantity;
	private int freeQtyFrequency;
	private String location;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Kept apart from productListPerCustomer: setting one never updates the other, so the two can
	 * disagree unless both are set.
	 */
	private long productListPerCustomerID;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private int qtyFreeOfCharge;
	private Season season;
	private StandardDelivery standardDelivery;
	/**
	 * Raw list whose elements must all be TemporaryDeliveryStop, or the date lookups throw
	 * ClassCastException.
	 */
	private ArrayList temporaryDeliveryStops;

	public StandardDeliveryLine(long id) {
		super(id);
	}

	public StandardDeliveryLine() {
	}

	/**
	 * Whether the line is the same as the other on the table's unique index: the same standard delivery, product,
	 * size and finishing method (of the product list of the distribution point), delivery scheme and active date.
	 */
	public boolean equalsOnUniqueIndex(StandardDeliveryLine standardDeliveryLine) {
		// The argument must not be null. References are matched through sameID, so two separately
		// loaded copies with the same ids match. Example: two lines on the delivery with id 5 and
		// the scheme with id 7, both with no product list and no active date, are equal; if only
		// one has a product list, they are not.
		ProductListPerDistributionPoint plpdp = standardDeliveryLine.getProductListPerDistrPoint();
		return sameID(standardDelivery, standardDeliveryLine.getStandardDelivery()) && sameID(deliveryScheme, standardDeliveryLine.getDeliveryScheme())
				&& (productListPerDistrPoint == null ? plpdp == null : plpdp != null && sameID(productListPerDistrPoint.getProduct(), plpdp.getProduct())
						&& sameID(productListPerDistrPoint.getSizeDefinition(), plpdp.getSizeDefinition())
						&& sameID(productListPerDistrPoint.getFinishingMethod(), plpdp.getFinishingMethod()))
				&& (dateActive == null ? standardDeliveryLine.getDateActive() == null
						: standardDeliveryLine.getDateActive() != null && ABSUtil.compareSQLDates(dateActive, standardDeliveryLine.getDateActive()) == 0);
	}

	/**
	 * Two nulls match and one null does not; otherwise the ids must be equal.
	 */
	private static boolean sameID(PersistentObject po, PersistentObject other) {
		return po == null ? other == null : other != null && po.getID() == other.getID();
	}

	public ArrayList<AmountPerDay> getAllAmounts() {
		return allAmounts;
	}

	public ArrayList getAllRelatedLines() {
		return allRelatedLines;
	}

	public int getChangeFlags() {
		return changeFlags;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	/** The line's temporary delivery stop whose period holds the date, if any. */
	public TemporaryDeliveryStop getDateStop(Date date) {
		// With no stop list the answer is null; when several stops cover the date, the first in
		// list order wins.
		if (temporaryDeliveryStops != null) {
			for (Object stop : temporaryDeliveryStops) {
				if (((TemporaryDeliveryStop) stop).covers(date)) {
					return (TemporaryDeliveryStop) stop;
				}
			}
		}
		return null;
	}

	public CustomerDeliverySchemePerWeek getDeliveryScheme() {
		return deliveryScheme;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public String getLocation() {
		return location;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public Season getSeason() {
		return season;
	}

	public StandardDelivery getStandardDelivery() {
		return standardDelivery;
	}

	public ArrayList getTemporaryDeliveryStops() {
		return temporaryDeliveryStops;
	}

	/** The line's temporary delivery stop whose period holds the whole week of the date, if any. */
	public TemporaryDeliveryStop getWeekStop(Date date) {
		if (temporaryDeliveryStops != null) {
			for (Object stop : temporaryDeliveryStops) {
				TemporaryDeliveryStop tds = (TemporaryDeliveryStop) stop;
				// Both ends of the week must be covered, so a stop that starts mid-week is skipped
				// here, though getYearWeekStop would find it.
				if (tds.covers(ABSUtil.getDateFirstDayOfWeek(date)) && tds.covers(ABSUtil.getDateLastDayOfWeek(date))) {
					return tds;
				}
			}
		}
		return null;
	}

	/** The line's temporary delivery stop whose period holds a day of the date's week of the year, if any. */
	public TemporaryDeliveryStop getYearWeekStop(Date date) {
		// Tries each of the seven days from the week's first day and returns the stop found for
		// the earliest covered day. The stop list is scanned again for each day, up to seven
		// times.
		Date firstDay = ABSUtil.getDateFirstDayOfWeek(date);
		for (int day = 0; day < 7; day++) {
			TemporaryDeliveryStop tds = getDateStop(ABSUtil.getDatePlusDays(firstDay, day));
			if (tds != null) {
				return tds;
			}
		}
		return null;
	}

	/** Whether the line is in force on the date: from its active date, up to (not including) its inactive date. */
	public boolean isActive(Date date) {
		// date must not be null. The inactive date is exclusive: a line active from day 1 with
		// inactive day 10 is active on days 1 to 9. A line with no active date is never active.
		return dateActive != null && !date.before(dateActive) && (dateInactive == null || date.before(dateInactive));
	}

	public void setAllAmounts(ArrayList<AmountPerDay> allAmounts) {
		this.allAmounts = allAmounts;
	}

	public void setAllRelatedLines(ArrayList allRelatedLines) {
		this.allRelatedLines = allRelatedLines;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDeliveryScheme(CustomerDeliverySchemePerWeek deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public void setProductListPerDistrPoint(ProductListPerDistributionPoint productListPerDistrPoint) {
		this.productListPerDistrPoint = productListPerDistrPoint;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public void setStandardDelivery(StandardDelivery standardDelivery) {
		this.standardDelivery = standardDelivery;
	}

	public void setTemporaryDeliveryStops(ArrayList temporaryDeliveryStops) {
		this.temporaryDeliveryStops = temporaryDeliveryStops;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}

}
