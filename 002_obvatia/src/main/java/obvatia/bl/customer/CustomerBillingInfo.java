/*
 * Gathers a customer's billing settings: the invoice address and contact person, payment terms,
 * and an optional paying customer with its type. It also holds finance-charge days, the statement
 * frequency and cut-off date, delivery by e-mail or fax, and flags for consolidated invoices and
 * per-customer statements. It only stores these values and applies none of them, so whatever reads
 * the getters decides what each setting means. Several settings are plain int codes with no range
 * check, so any int, negative ones included, is stored as given.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class CustomerBillingInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean attachInvoiceCopies;
	private boolean consolidatedInvoice;
	private ContactPerson contactPerson;
	/**
	 * A day count kept as a plain int; zero and negative values pass through the setter unchanged.
	 */
	private int financeChargeDays;
	private int financeChargePutOn;
	private int generatePayment;
	private Address invoiceAddress;
	/**
	 * Starts as null and stays null until setPayByCustomer is called; payByCustomerType is kept
	 * separately and is not derived from it.
	 */
	private Customer payByCustomer;
	private int payByCustomerType;
	private PaymentTerms paymentTerms;
	private String profileNumber;
	private Object sendInvoiceBy;
	/**
	 * Delivery by e-mail and delivery by fax are two independent flags, so a customer may have
	 * both, either or neither set.
	 */
	private boolean sendInvoiceByEmail;
	private boolean sendInvoiceByFax;
	private int sendStatement;
	/**
	 * The statement delivery flags are kept apart from the invoice flags above, so setting one
	 * pair leaves the other pair unchanged.
	 */
	private boolean sendStatementByEMail;
	private boolean sendStatementByFax;
	private boolean specStatementHandlingPrice;
	/**
	 * Holds the caller's own Date object, because the setter does not copy it.
	 */
	private Date statementCutOffDate;
	private InvoiceFrequency statementFrequency;
	private boolean statementPerCustomer;

	/**
	 * Passes the id on to PersistentObject; every setting starts at its Java default of null, 0 or
	 * false.
	 */
	public CustomerBillingInfo(long id) {
		super(id);
	}

	public CustomerBillingInfo() {
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public int getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public int getGeneratePayment() {
		return generatePayment;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public int getPayByCustomerType() {
		return payByCustomerType;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public Object getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public int getSendStatement() {
		return sendStatement;
	}

	public Date getStatementCutOffDate() {
		return statementCutOffDate;
	}

	public InvoiceFrequency getStatementFrequency() {
		return statementFrequency;
	}

	public boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public boolean isSendInvoiceByEmail() {
		return sendInvoiceByEmail;
	}

	public boolean isSendInvoiceByFax() {
		return sendInvoiceByFax;
	}

	public boolean isSendStatementByEMail() {
		return sendStatementByEMail;
	}

	public boolean isSpecStatementHandlingPrice() {
		return specStatementHandlingPrice;
	}

	public boolean isStatementPerCustomer() {
		return statementPerCustomer;
	}

	public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
		this.attachInvoiceCopies = attachInvoiceCopies;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public void setGeneratePayment(int generatePayment) {
		this.generatePayment = generatePayment;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public void setSendStatement(int sendStatement) {
		this.sendStatement = sendStatement;
	}

	public void setSendStatementByEMail(boolean sendStatementByEMail) {
		this.sendStatementByEMail = sendStatementByEMail;
	}

	public void setSendStatementByFax(boolean sendStatementByFax) {
		this.sendStatementByFax = sendStatementByFax;
	}

	public void setStatementFrequency(InvoiceFrequency statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public void setPayByCustomerType(int payByCustomerType) {
		this.payByCustomerType = payByCustomerType;
	}

	public void setStatementCutOffDate(Date statementCutOffDate) {
		this.statementCutOffDate = statementCutOffDate;
	}

	public void setConsolidatedInvoice(boolean consolidatedInvoice) {
		this.consolidatedInvoice = consolidatedInvoice;
	}

	public void setSpecStatementHandlingPrice(boolean specStatementHandlingPrice) {
		this.specStatementHandlingPrice = specStatementHandlingPrice;
	}

	public void setSendInvoiceByEmail(boolean sendInvoiceByEmail) {
		this.sendInvoiceByEmail = sendInvoiceByEmail;
	}

	public void setSendInvoiceByFax(boolean sendInvoiceByFax) {
		this.sendInvoiceByFax = sendInvoiceByFax;
	}
}
