/*
 * Carries one garment dispenser transaction as a serializable bean that other code fills and hands
 * on. GarmentDispenserInterface.importFromGarmentDispenser builds one per line of a dispenser
 * file. It sets the dispenser code, transaction type, card number, wearer number, product and size
 * codes, transaction date, the dispenser's customer and a creation timestamp, then passes it to
 * the transaction data access to create. Nothing in the class checks, converts or derives a value;
 * each setter stores exactly what it is given.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class GDTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The accept, export and last-issue dates, the business unit and the grade, function and
	 * wearer name fields are not set by the dispenser import, so rows created there leave them
	 * null.
	 */
	private Date acceptDate;
	private BusinessUnit businessUnit;
	/**
	 * An Integer rather than an int, so that a blank card field in an import line can stay null
	 * instead of becoming 0.
	 */
	private Integer cardNumber;
	private int changesPerWeek;
	/**
	 * The import sets this to the moment the line is read, not to any date from the file.
	 */
	private Timestamp creationDate;
	private int credit;
	/**
	 * The import gives only a Customer built from the looked-up id; none of that customer's other
	 * data is loaded onto it here.
	 */
	private Customer customer;
	private long departmentNumber;
	private Date exportDate;
	private String functionCode;
	/**
	 * Filled with the first field of an import line exactly as read, without trimming, and it is
	 * the same text used to look up the customer.
	 */
	private String garmentDispenserCode;
	/**
	 * The import parses the second field with Integer.parseInt after trimming; a non-numeric field
	 * throws before this transaction is created.
	 */
	private int gdTransactionType;
	private String gradeCode;
	private Date lastIssueDate;
	private long numberOfWashings;
	private boolean personalizedItem;
	private Long primaryID;
	private String productCode;
	private String productDescription;
	/**
	 * Comes from the seventh field through java.sql.Date.valueOf, which accepts only the
	 * yyyy-[m]m-[d]d form; any other text throws IllegalArgumentException.
	 */
	private Date productTransactionDate;
	private Object sex;
	private String sizeCode;
	/**
	 * The import never sets a status, so rows it creates carry null here.
	 */
	private Status status;
	private Object wearerDateActive;
	private Object wearerDateInactive;
	private String wearerFirstName;
	private String wearerName;
	/**
	 * A primitive long, so a blank wearer field in the import is stored as 0 rather than as an
	 * absent value.
	 */
	private long wearerNumber;

	public GDTransaction() {
	}

	/**
	 * For an object that already has a row; the import uses the no-argument constructor, since its
	 * transactions are new.
	 */
	public GDTransaction(long id) {
		super(id);
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setAcceptDate(Date acceptDate) {
		this.acceptDate = acceptDate;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCardNumber(Integer cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public void setGdTransactionType(int gdTransactionType) {
		this.gdTransactionType = gdTransactionType;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public void setNumberOfWashings(long numberOfWashings) {
		this.numberOfWashings = numberOfWashings;
	}

	public void setPersonalizedItem(boolean personalizedItem) {
		this.personalizedItem = personalizedItem;
	}

	public void setPrimaryID(Long primaryID) {
		this.primaryID = primaryID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductTransactionDate(Date productTransactionDate) {
		this.productTransactionDate = productTransactionDate;
	}

	public void setSex(Object sex) {
		this.sex = sex;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setWearerDateActive(Object wearerDateActive) {
		this.wearerDateActive = wearerDateActive;
	}

	public void setWearerDateInactive(Object wearerDateInactive) {
		this.wearerDateInactive = wearerDateInactive;
	}

	public void setWearerFirstName(String wearerFirstName) {
		this.wearerFirstName = wearerFirstName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public Date getAcceptDate() {
		return acceptDate;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Integer getCardNumber() {
		return cardNumber;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public int getCredit() {
		return credit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public int getGdTransactionType() {
		return gdTransactionType;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public long getNumberOfWashings() {
		return numberOfWashings;
	}

	public boolean isPersonalizedItem() {
		return personalizedItem;
	}

	public Long getPrimaryID() {
		return primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public Date getProductTransactionDate() {
		return productTransactionDate;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public Status getStatus() {
		return status;
	}

	public String getWearerFirstName() {
		return wearerFirstName;
	}

	public String getWearerName() {
		return wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}
}
