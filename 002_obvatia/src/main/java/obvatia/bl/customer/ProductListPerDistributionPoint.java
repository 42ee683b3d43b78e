/*
 * Holds one product, size and finishing method line of a distribution point, with its quantities,
 * ordering method and count sequence, mostly as plain getters and setters. The logic lies in the
 * free-of-charge sums and in isCounted. The sums add the quantities of the FreeOfChargeAdjustment
 * list over a calendar month or a run of weeks. isCounted looks in allAmounts for an AmountPerDay
 * of a given weekday. Both read only what a setter has put there.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;

public class ProductListPerDistributionPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object adjustCircInventory;
	/**
	 * Typed Object and set from outside; isCounted reads it as a collection of AmountPerDay.
	 */
	private Object allAmounts;
	private ArrayList allOnSiteInventories;
	/**
	 * Starts empty, so the sums give 0 until a list is set.
	 */
	private ArrayList<FreeOfChargeAdjustment> allFreeOfChargeAdjustments = new ArrayList<FreeOfChargeAdjustment>();
	private Object allRentalQuantitiesAdjustment;
	private short countSequence;
	private int delQtyPrevYear;
	private DistributionPoint distributionPoint;
	private PersistentObjectDesc finishingMethod;
	private int freeQtyFrequency;
	private ArrayList freeQtyFrequencyDescriptionFromCustomerActivities;
	private int freeQtyFrequencyFromCustomerActivities;
	private int holydayUsageFactor;
	private byte orderingMethod;
	private int plannedDelQtyCurrentYear;
	private int prevYear;
	private Product product;
	private SizeDefinition sizeDefinition;

	public ProductListPerDistributionPoint(long id) {
		super(id);
	}

	public ProductListPerDistributionPoint() {
	}

	public Object getAdjustCircInventory() {
		return adjustCircInventory;
	}

	/** The quantity free of charge in the month of the date. */
	public int getAllFreeOfChargeAdjustmentsPerMonth(Date date) {
		int quantity = 0;
		for (FreeOfChargeAdjustment adjustment : getAllFreeOfChargeAdjustments()) {
			// Year and month must both match, so an adjustment in March of one year is not counted
			// for March of the next.
			if (ABSUtil.getYearNumber(adjustment.getAdjustmentDate()) == ABSUtil.getYearNumber(date)
					&& ABSUtil.getMonthNumber(adjustment.getAdjustmentDate()) == ABSUtil.getMonthNumber(date))
				quantity += adjustment.getQuantity();
		}
		return quantity;
	}

	/** The quantity free of charge in the week of the date. */
	public int getAllFreeOfChargeAdjustmentsPerWeeks(Date date) {
		// Covers one week, the one the date falls in, taken from the year and week number that
		// ABSUtil gives for the date.
		return getAllFreeOfChargeAdjustmentsPerWeeks(ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), 1);
	}

	/** The quantity free of charge in the given number of weeks from the week of the year. */
	public int getAllFreeOfChargeAdjustmentsPerWeeks(int year, int week, int numberOfWeeks) {
		// The week starts on the default locale's first day of the week, so the same year and week
		// can cover different days under different locales.
		Date firstDay = ABSUtil.getDateFromYearWeekDay(year, week, Calendar.getInstance().getFirstDayOfWeek());
		// dayAfter is exclusive: numberOfWeeks 2 covers 14 days starting at firstDay.
		// numberOfWeeks 0 or less leaves no day in range, so the sum is 0.
		Date dayAfter = ABSUtil.getDatePlusDays(firstDay, 7 * numberOfWeeks);
		int quantity = 0;
		for (FreeOfChargeAdjustment adjustment : getAllFreeOfChargeAdjustments()) {
			// The time part is cleared so that an adjustment is compared by its day alone.
			Date day = ABSUtil.getDateClear(adjustment.getAdjustmentDate());
			if (!day.before(firstDay) && day.before(dayAfter))
				quantity += adjustment.getQuantity();
		}
		return quantity;
	}

	public ArrayList<FreeOfChargeAdjustment> getAllFreeOfChargeAdjustments() {
		return allFreeOfChargeAdjustments;
	}

	public void setAllFreeOfChargeAdjustments(ArrayList<FreeOfChargeAdjustment> allFreeOfChargeAdjustments) {
		this.allFreeOfChargeAdjustments = allFreeOfChargeAdjustments;
	}

	public ArrayList getAllOnSiteInventories() {
		return allOnSiteInventories;
	}

	public Object getAllAmounts() {
		return allAmounts;
	}

	public Object getAllRentalQuantitiesAdjustment() {
		return allRentalQuantitiesAdjustment;
	}

	public short getCountSequence() {
		return countSequence;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public ArrayList getFreeQtyFrequencyDescriptionFromCustomerActivities() {
		return freeQtyFrequencyDescriptionFromCustomerActivities;
	}

	public int getFreeQtyFrequencyFromCustomerActivities() {
		return freeQtyFrequencyFromCustomerActivities;
	}

	public byte getOrderingMethod() {
		return orderingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getPlannedDelQtyCurrentYear() {
		return plannedDelQtyCurrentYear;
	}

	/**
	 * Whether the product is counted up to its norm stock on the date: its norm stock amounts (AmountPerDay) hold
	 * one for the date's day of the week.
	 */
	public boolean isCounted(Date date) {
		// Anything that is not a Collection, null included, counts as having no norm stock.
		if (!(allAmounts instanceof Collection)) {
			return false;
		}
		// Every element is cast to AmountPerDay.
		for (Object amount : (Collection) allAmounts) {
			// A single amount for the date's weekday, in ABS day numbering, is enough.
			if (((AmountPerDay) amount).getDayNumber() == ABSUtil.getABSDayOfWeek(date)) {
				return true;
			}
		}
		return false;
	}

	public void setAdjustCircInventory(Object adjustCircInventory) {
		this.adjustCircInventory = adjustCircInventory;
	}

	public void setAllAmounts(Object allAmounts) {
		this.allAmounts = allAmounts;
	}

	public void setCountSequence(short countSequence) {
		this.countSequence = countSequence;
	}

	public void setDelQtyPrevYear(int delQtyPrevYear) {
		this.delQtyPrevYear = delQtyPrevYear;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public void setFreeQtyFrequencyDescriptionFromCustomerActivities(ArrayList freeQtyFrequencyDescriptionFromCustomerActivities) {
		this.freeQtyFrequencyDescriptionFromCustomerActivities = freeQtyFrequencyDescriptionFromCustomerActivities;
	}

	public void setFreeQtyFrequencyFromCustomerActivities(int freeQtyFrequencyFromCustomerActivities) {
		this.freeQtyFrequencyFromCustomerActivities = freeQtyFrequencyFromCustomerActivities;
	}

	public void setHolydayUsageFactor(int holydayUsageFactor) {
		this.holydayUsageFactor = holydayUsageFactor;
	}

	public void setOrderingMethod(byte orderingMethod) {
		this.orderingMethod = orderingMethod;
	}

	public void setPlannedDelQtyCurrentYear(int plannedDelQtyCurrentYear) {
		this.plannedDelQtyCurrentYear = plannedDelQtyCurrentYear;
	}

	public void setPrevYear(int prevYear) {
		this.prevYear = prevYear;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
