/*
 * Persistent queue entry for one label to print. It holds references to what the label concerns:
 * customer, item, product, size, reason code, finishing method and wearer employment. It also
 * keeps its label type, queue type and status codes. It only stores values; whatever fills or
 * reads the queue gives the integer codes their meaning.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;

import java.sql.Date;

/**
 * A label to print, queued for a label printer: what it is for (item, product, size, wearer, customer), its layout and type, and whether it was printed.
 */
public class PrintQueue extends AbstractPrintQueue {

	private static final long serialVersionUID = 1L;
	/**
	 * Free text that stays null until set, unlike the numeric fields, which start at 0.
	 */
	private String sterilizationRun;

	/**
	 * Integer codes with no range check here; a new entry has 0 in all three until the setters
	 * run.
	 */
	private int labelType;
	private int printQueueType;
	private int status;
	private Customer customer;
	private UniqueItem uniqueItem;
	private Product product;
	/**
	 * Typed as the PersistentObject base, so any persisted object can be stored as the size, and
	 * callers must cast it to the type they expect.
	 */
	private PersistentObject sizeDefinition;
	private ReasonCode reasonCode;
	private FinishingMethod finishingMethod;
	private WearerEmployment wearerEmployment;
	/**
	 * Like the other int fields, this is 0 when never set, so 0 cannot be told apart from a
	 * missing value.
	 */
	private int garmentSequenceNumber;
	private int invoiceNumber;
	/**
	 * A java.sql.Date, the type JDBC binds for a date column without a time part.
	 */
	private Date issueDate;

	public PrintQueue() {
	}

	/**
	 * Sets only the inherited ID; all references stay null and all numbers 0.
	 */
	public PrintQueue(long id) {
		setID(id);
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public int getPrintQueueType() {
		return printQueueType;
	}

	public void setPrintQueueType(int printQueueType) {
		this.printQueueType = printQueueType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PersistentObject getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(PersistentObject sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public int getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(int invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	/** The sterilization run of the OR label (the ORS labels of a workstation). */
	public String getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(String sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	/** The price charged per label when the printed labels are invoiced, and the amount of this queue entry. */
	private double price;
	/**
	 * Both price and amount are primitive doubles, so unset values read as 0.0 rather than null;
	 * PrintQueueResidentialItem keeps its price as a nullable Double instead.
	 */
	private double amount;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
