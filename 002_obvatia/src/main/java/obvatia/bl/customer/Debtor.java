package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.billing.CustomerBillingComment;

public class Debtor extends Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int contractUsage;
	private Country country;
	private Currency currency;
	private CustomerBillingInfo customerBillingInfo;
	private String extraname1;
	private String extraname2;
	private Address invoiceAddress;
	private String legalName;
	private String name;
	private long number;
	private int paymentMethod;
	private int paymentType;
	private CustomerBillingComment statementComment;

	public Debtor(long p0) {
		super(p0);
	}

	public Debtor() {
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public Country getCountry() {
		return country;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public String getName() {
		return name;
	}

	public long getNumber() {
		return number;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public CustomerBillingComment getStatementComment() {
		return statementComment;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo p0) {
		this.customerBillingInfo = p0;
	}

	public void setLegalName(String p0) {
		this.legalName = p0;
	}

	public void setName(String p0) {
		this.name = p0;
	}

	public void setNumber(long p0) {
		this.number = p0;
	}

}
