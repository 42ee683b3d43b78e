package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;

public class ProductListPerDistributionPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object adjustCircInventory;
	private Object allAmounts;
	private ArrayList allOnSiteInventories;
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

	public ProductListPerDistributionPoint(long p0) {
		super(p0);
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
			if (ABSUtil.getYearNumber(adjustment.getAdjustmentDate()) == ABSUtil.getYearNumber(date)
					&& ABSUtil.getMonthNumber(adjustment.getAdjustmentDate()) == ABSUtil.getMonthNumber(date))
				quantity += adjustment.getQuantity();
		}
		return quantity;
	}

	/** The quantity free of charge in the week of the date. */
	public int getAllFreeOfChargeAdjustmentsPerWeeks(Date date) {
		return getAllFreeOfChargeAdjustmentsPerWeeks(ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), 1);
	}

	/** The quantity free of charge in the given number of weeks from the week of the year. */
	public int getAllFreeOfChargeAdjustmentsPerWeeks(int year, int week, int numberOfWeeks) {
		Date firstDay = ABSUtil.getDateFromYearWeekDay(year, week, Calendar.getInstance().getFirstDayOfWeek());
		Date dayAfter = ABSUtil.getDatePlusDays(firstDay, 7 * numberOfWeeks);
		int quantity = 0;
		for (FreeOfChargeAdjustment adjustment : getAllFreeOfChargeAdjustments()) {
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

	public boolean isCounted(Date p0) {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint.isCounted");
	}

	public void setAdjustCircInventory(Object p0) {
		this.adjustCircInventory = p0;
	}

	public void setAllAmounts(Object p0) {
		this.allAmounts = p0;
	}

	public void setCountSequence(short p0) {
		this.countSequence = p0;
	}

	public void setDelQtyPrevYear(int p0) {
		this.delQtyPrevYear = p0;
	}

	public void setDistributionPoint(DistributionPoint p0) {
		this.distributionPoint = p0;
	}

	public void setFinishingMethod(PersistentObjectDesc p0) {
		this.finishingMethod = p0;
	}

	public void setFreeQtyFrequencyFromCustomerActivities(int p0) {
		this.freeQtyFrequencyFromCustomerActivities = p0;
	}

	public void setHolydayUsageFactor(int p0) {
		this.holydayUsageFactor = p0;
	}

	public void setOrderingMethod(byte p0) {
		this.orderingMethod = p0;
	}

	public void setPlannedDelQtyCurrentYear(int p0) {
		this.plannedDelQtyCurrentYear = p0;
	}

	public void setPrevYear(int p0) {
		this.prevYear = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setSizeDefinition(SizeDefinition p0) {
		this.sizeDefinition = p0;
	}

}
