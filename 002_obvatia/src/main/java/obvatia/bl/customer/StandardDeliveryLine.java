package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;

public class StandardDeliveryLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<AmountPerDay> allAmounts;
	private ArrayList allRelatedLines;
	private int changeFlags;
	private Date dateActive;
	private Date dateInactive;
	private CustomerDeliverySchemePerWeek deliveryScheme;
	private int fixedRentQuantity;
	private int freeQtyFrequency;
	private String location;
	private ProductListPerCustomer productListPerCustomer;
	private long productListPerCustomerID;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private int qtyFreeOfCharge;
	private Season season;
	private StandardDelivery standardDelivery;
	private ArrayList temporaryDeliveryStops;

	public StandardDeliveryLine(long p0) {
		super(p0);
	}

	public StandardDeliveryLine() {
	}

	public boolean equalsOnUniqueIndex(StandardDeliveryLine p0) {
		throw new UnsupportedOperationException("StandardDeliveryLine.equalsOnUniqueIndex");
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

	public TemporaryDeliveryStop getDateStop(Date p0) {
		throw new UnsupportedOperationException("StandardDeliveryLine.getDateStop");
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

	public TemporaryDeliveryStop getWeekStop(Date p0) {
		throw new UnsupportedOperationException("StandardDeliveryLine.getWeekStop");
	}

	public TemporaryDeliveryStop getYearWeekStop(Date p0) {
		throw new UnsupportedOperationException("StandardDeliveryLine.getYearWeekStop");
	}

	/** Whether the line is in force on the date: from its active date, up to (not including) its inactive date. */
	public boolean isActive(Date date) {
		return dateActive != null && !date.before(dateActive) && (dateInactive == null || date.before(dateInactive));
	}

	public void setAllAmounts(ArrayList<AmountPerDay> p0) {
		this.allAmounts = p0;
	}

	public void setAllRelatedLines(ArrayList p0) {
		this.allRelatedLines = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setDeliveryScheme(CustomerDeliverySchemePerWeek p0) {
		this.deliveryScheme = p0;
	}

	public void setLocation(String p0) {
		this.location = p0;
	}

	public void setProductListPerCustomerID(long p0) {
		this.productListPerCustomerID = p0;
	}

	public void setProductListPerDistrPoint(ProductListPerDistributionPoint p0) {
		this.productListPerDistrPoint = p0;
	}

	public void setSeason(Season p0) {
		this.season = p0;
	}

	public void setStandardDelivery(StandardDelivery p0) {
		this.standardDelivery = p0;
	}

	public void setTemporaryDeliveryStops(ArrayList p0) {
		this.temporaryDeliveryStops = p0;
	}

}
