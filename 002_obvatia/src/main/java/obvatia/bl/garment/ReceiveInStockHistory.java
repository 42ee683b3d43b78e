/*
 * Records one receipt into stock as a plain persistent value. The twelve-argument constructor
 * fills the references and numbers in one go, but it passes no id to PersistentObject and leaves
 * the six code strings null; those come through their setters. The no-argument and id constructors
 * leave every field at null, 0 or false, so callers set each value they need. Nothing here checks
 * the values or ties them to one another.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

/** One receipt of items into stock: where and by whom, what, how many, from which purchase order. */
public class ReceiveInStockHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private StockRoom stockRoom;
	private ReasonCode reasonCode;
	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private QualityGrade qualityGrade;
	/**
	 * Kept apart from customer; nothing here requires a customer to be set when this flag is true.
	 */
	private boolean customerOwned;
	/**
	 * Age and wash count of the received items; both stay 0 unless given to the full constructor
	 * or set.
	 */
	private int ageInWeeks;
	private int noOfWashes;
	/**
	 * The number of items in this receipt; any int is accepted, including 0 or a negative value.
	 */
	private int quantity;
	/**
	 * A primitive long, so an unset purchase order number reads as 0, not null.
	 */
	private long poNumber;
	/**
	 * This and the five strings below are not taken by the full constructor and stay null until
	 * their setters run.
	 */
	private String workstationCode;
	private String lotNumber;
	private String supplierDelNoteNumber;
	/**
	 * Row, location and area are held as plain strings, the same three codes StockRoomLocation
	 * exposes, instead of a StockRoomLocation reference, so they keep the recorded values even if
	 * that location object changes later.
	 */
	private String rowCode;
	private String locationCode;
	private String areaCode;

	public ReceiveInStockHistory() {
	}

	public ReceiveInStockHistory(long id) {
		super(id);
	}

	/**
	 * Stores the given references as they are, so the record shares the caller's objects.
	 */
	public ReceiveInStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Customer customer, Product product, SizeDefinition sizeDefinition,
			QualityGrade qualityGrade, boolean customerOwned, int ageInWeeks, int noOfWashes, int quantity, long poNumber) {
		this.businessUnit = businessUnit;
		this.stockRoom = stockRoom;
		this.reasonCode = reasonCode;
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.qualityGrade = qualityGrade;
		this.customerOwned = customerOwned;
		this.ageInWeeks = ageInWeeks;
		this.noOfWashes = noOfWashes;
		this.quantity = quantity;
		this.poNumber = poNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getAgeInWeeks() {
		return ageInWeeks;
	}

	public void setAgeInWeeks(int ageInWeeks) {
		this.ageInWeeks = ageInWeeks;
	}

	public int getNoOfWashes() {
		return noOfWashes;
	}

	public void setNoOfWashes(int noOfWashes) {
		this.noOfWashes = noOfWashes;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(long poNumber) {
		this.poNumber = poNumber;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public String getSupplierDelNoteNumber() {
		return supplierDelNoteNumber;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
