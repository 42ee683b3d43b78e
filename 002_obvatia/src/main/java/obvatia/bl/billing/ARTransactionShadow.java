/*
 * Persistent record that mirrors the main fields of an ARTransaction and adds export tracking: an
 * exported flag, an export timestamp and a sequence number for the remit identification. Every
 * method only stores or returns one field. Nothing here copies values from an ARTransaction or
 * keeps the export fields consistent with each other.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

public class ARTransactionShadow extends PersistentObject {

	private double amount;
	private Date artransactionDate;
	/**
	 * Its accessors are named getArtransactionType and setArtransactionType, which differ in case
	 * from ARTransaction's getARTransactionType.
	 */
	private ARTransactionType artransactionType;
	/**
	 * Its accessors end in Link, while ARTransaction uses getBillToCustomerLinK.
	 */
	private CustomerLink billToCustomerLink;
	private BusinessUnit businessUnit;
	private Currency currency;
	private String debitCredit;
	private CustomerLink delToCustomerLink;
	/**
	 * Set separately from exported; marking a row exported does not stamp a time, and the
	 * timestamp may stay null.
	 */
	private Timestamp exportTimestamp;
	private boolean exported;
	/**
	 * Plain int code with no range check; defaults to 0.
	 */
	private int paymentType;
	/**
	 * A plain int defaulting to 0, set apart from remitIdentification.
	 */
	private int remitIdSequenceNumber;
	private String remitIdentification;
	/**
	 * Typed as Route here, whereas ARTransaction keeps its route as Object.
	 */
	private Route route;

	public ARTransactionShadow() {
		// Passes -1L as the ID through the long constructor to PersistentObject.
		this(-1L);
	}

	public ARTransactionShadow(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		this.artransactionDate = artransactionDate;
	}

	public ARTransactionType getArtransactionType() {
		return artransactionType;
	}

	public void setArtransactionType(ARTransactionType artransactionType) {
		this.artransactionType = artransactionType;
	}

	public CustomerLink getBillToCustomerLink() {
		return billToCustomerLink;
	}

	public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
		this.billToCustomerLink = billToCustomerLink;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink;
	}

	public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	public Timestamp getExportTimestamp() {
		return exportTimestamp;
	}

	public void setExportTimestamp(Timestamp exportTimestamp) {
		this.exportTimestamp = exportTimestamp;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getRemitIdSequenceNumber() {
		return remitIdSequenceNumber;
	}

	public void setRemitIdSequenceNumber(int remitIdSequenceNumber) {
		this.remitIdSequenceNumber = remitIdSequenceNumber;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}


}
