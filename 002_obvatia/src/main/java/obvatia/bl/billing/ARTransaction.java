/*
 * Models a persistent receivable transaction: its amounts, dates, currencies, customer links,
 * business units and invoice, plus a list of ARTransactionDetail lines. Apart from
 * addARTransactionDetail, every method only stores or returns a field, so no amount, status or
 * link is derived or checked here. Related values are kept in step only by whoever sets them, for
 * example appliedAmount and totalAppliedAmount, or invoiceNumber and invoiceHeader.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;

public class ARTransaction extends PersistentObject {

	/**
	 * Typed as Object, like remark, remitBatch and route, so any value is accepted and a reader
	 * must cast it.
	 */
	private Object arBalance;
	private ARTransactionType arTransactionType;
	/**
	 * Null until setAllARTransactionDetails or the first addARTransactionDetail call, so readers
	 * must handle null.
	 */
	private ArrayList<ARTransactionDetail> allARTransactionDetails;
	private double amount;
	private double appliedAmount;
	private Date artransactionDate;
	private CustomerLink billToCustomerLinK;
	private BusinessUnit businessUnit;
	private Currency currency;
	/**
	 * A free string; its content is not checked here.
	 */
	private String debitCredit;
	private CustomerLink delToCustomerLink;
	private double discount;
	private double exchangeRate;
	private Date exchangeRateDate;
	private int exportStatus;
	private InvoiceHeader invoiceHeader;
	/**
	 * Held apart from invoiceHeader; setting one does not update the other.
	 */
	private long invoiceNumber;
	private boolean isOpen_YN;
	private int origin;
	/**
	 * Refers to another transaction by number, while parentARTransaction holds an object
	 * reference; the two are set separately.
	 */
	private long originalArtransaction;
	private ARTransaction parentARTransaction;
	private int paymenttype;
	private Currency plantCountryCurrency;
	private BusinessUnit processBusinessUnitID;
	private Object remark;
	private Object remitBatch;
	private String remitIdentification;
	private Object route;
	/**
	 * Stored as given and never summed from the detail amounts or from appliedAmount.
	 */
	private double totalAppliedAmount;
	private ARTransactionType writeOff;

	public ARTransaction() {
		// Passes -1L as the ID to the long constructor, which hands it to PersistentObject.
		this(-1L);
	}

	public ARTransaction(long id) {
		super(id);
	}

	public void setARBalance(Object arBalance) {
		this.arBalance = arBalance;
	}

	public ARTransactionType getARTransactionType() {
		return arTransactionType;
	}

	public void setARTransactionType(ARTransactionType arTransactionType) {
		this.arTransactionType = arTransactionType;
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes affect this transaction;
	 * may be null.
	 */
	public ArrayList<ARTransactionDetail> getAllARTransactionDetails() {
		return allARTransactionDetails;
	}

	/**
	 * Keeps the caller's list by reference, so later addARTransactionDetail calls append to that
	 * same list.
	 */
	public void setAllARTransactionDetails(ArrayList<ARTransactionDetail> allARTransactionDetails) {
		this.allARTransactionDetails = allARTransactionDetails;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAppliedAmount() {
		return appliedAmount;
	}

	public Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		this.artransactionDate = artransactionDate;
	}

	public CustomerLink getBillToCustomerLinK() {
		return billToCustomerLinK;
	}

	public void setBillToCustomerLinK(CustomerLink billToCustomerLinK) {
		this.billToCustomerLinK = billToCustomerLinK;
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

	public double getDiscount() {
		return discount;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setExchangeRateDate(Date exchangeRateDate) {
		this.exchangeRateDate = exchangeRateDate;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setIsOpen_YN(boolean isOpen_YN) {
		this.isOpen_YN = isOpen_YN;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getOriginalArtransaction() {
		return originalArtransaction;
	}

	public void setOriginalArtransaction(long originalArtransaction) {
		this.originalArtransaction = originalArtransaction;
	}

	public ARTransaction getParentARTransaction() {
		return parentARTransaction;
	}

	public void setParentARTransaction(ARTransaction parentARTransaction) {
		this.parentARTransaction = parentARTransaction;
	}

	public void setPaymenttype(int paymenttype) {
		this.paymenttype = paymenttype;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	public void setProcessBusinessUnitID(BusinessUnit processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}

	public void setRemark(Object remark) {
		this.remark = remark;
	}

	public Object getRemitBatch() {
		return remitBatch;
	}

	public void setRemitBatch(Object remitBatch) {
		this.remitBatch = remitBatch;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public void setRoute(Object route) {
		this.route = route;
	}

	public double getTotalAppliedAmount() {
		return totalAppliedAmount;
	}

	public void setTotalAppliedAmount(double totalAppliedAmount) {
		this.totalAppliedAmount = totalAppliedAmount;
	}

	public ARTransactionType getWriteOff() {
		return writeOff;
	}

	/**
	 * Creates the list on first use and then appends, so the first call on a new transaction
	 * leaves a list of size 1. Duplicates and null are appended without checks, and the detail's
	 * own artransaction field is not set here.
	 */
	public void addARTransactionDetail(ARTransactionDetail arTransactionDetail) {
		if (allARTransactionDetails == null) {
			allARTransactionDetails = new ArrayList<ARTransactionDetail>();
		}
		allARTransactionDetails.add(arTransactionDetail);
	}


	public void setAppliedAmount(double appliedAmount) {
		this.appliedAmount = appliedAmount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}
}
