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
	private int financeChargeDays;
	private int financeChargePutOn;
	private int generatePayment;
	private Address invoiceAddress;
	private Customer payByCustomer;
	private int payByCustomerType;
	private PaymentTerms paymentTerms;
	private String profileNumber;
	private Object sendInvoiceBy;
	private boolean sendInvoiceByEmail;
	private boolean sendInvoiceByFax;
	private int sendStatement;
	private boolean sendStatementByEMail;
	private boolean sendStatementByFax;
	private boolean specStatementHandlingPrice;
	private Date statementCutOffDate;
	private InvoiceFrequency statementFrequency;
	private boolean statementPerCustomer;

	public CustomerBillingInfo(long p0) {
		super(p0);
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

	public void setAttachInvoiceCopies(boolean p0) {
		this.attachInvoiceCopies = p0;
	}

	public void setContactPerson(ContactPerson p0) {
		this.contactPerson = p0;
	}

	public void setFinanceChargeDays(int p0) {
		this.financeChargeDays = p0;
	}

	public void setFinanceChargePutOn(int p0) {
		this.financeChargePutOn = p0;
	}

	public void setPaymentTerms(PaymentTerms p0) {
		this.paymentTerms = p0;
	}

	public void setSendStatement(int p0) {
		this.sendStatement = p0;
	}

	public void setSendStatementByEMail(boolean p0) {
		this.sendStatementByEMail = p0;
	}

	public void setSendStatementByFax(boolean p0) {
		this.sendStatementByFax = p0;
	}

	public void setStatementFrequency(InvoiceFrequency p0) {
		this.statementFrequency = p0;
	}

	public void setStatementPerCustomer(boolean p0) {
		this.statementPerCustomer = p0;
	}

}
