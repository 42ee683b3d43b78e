/*
 * Persistent residential client with a name, client number, invoice date and e-mail. It is tied to
 * the Customer it belongs to and to a ClientBillingInfo holding how it is charged. ClientResident
 * extends it with a category.
 */
package obvatia.bl.pwb;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

/**
 * A residential client (a resident of a customer) whose items are labelled and charged.
 */
public class Client extends PersistentObject implements Serializable {

	private String name;
	/**
	 * Plain long that reads 0 until set; nothing here checks that it is unique.
	 */
	private long clientNumber;
	private Date invDate;
	private String email;

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A separate persistent object held by reference and null until set, so code reading billing
	 * data must allow for null.
	 */
	private ClientBillingInfo billingInfo;

	public Client() {
	}

	public Client(long id) {
		// Calls the inherited setID after the implicit no-argument parent constructor has run.
		setID(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ClientBillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(ClientBillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public Date getInvDate() {
		return invDate;
	}

	public void setInvDate(Date invDate) {
		this.invDate = invDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
