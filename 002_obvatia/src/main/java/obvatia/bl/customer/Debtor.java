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

	public Debtor(long id) {
		super(id);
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

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(long number) {
		this.number = number;
	}


	/** The debtor's own currency, which getCurrency returns. */
	@Override
	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
}
