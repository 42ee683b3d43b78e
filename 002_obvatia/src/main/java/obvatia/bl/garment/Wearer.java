/*
 * Holds a wearer's record for a customer: identity and contact fields, active and inactive dates,
 * web and pool flags, and a list of employments. Every accessor stores or returns its field
 * directly, without copies or checks. The one behaviour is validateEmail, which hands both
 * addresses to a fresh WEBUser and returns that object's answer unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class Wearer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A short and an int hold these two permissions rather than booleans, so any value in their
	 * range is accepted as given.
	 */
	private short allowInactiveModifications;
	private int allowOrderingViaWeb;
	private Customer customer;
	private String customerEmployeeNumber;
	/**
	 * java.sql.Date values are held by reference, so changing a returned date with setTime also
	 * changes this wearer.
	 */
	private Date dateActive;
	private Date dateInactive;
	private String emailAddress;
	private int emailStatus;
	private String fullName;
	/**
	 * The three flag fields carry an is prefix, so the bean property names that come from
	 * isDisplayInactive and setDisplayInactive, such as displayInactive, differ from the field
	 * names.
	 */
	private boolean isDisplayInactive;
	private boolean isDummyForPool;
	private boolean isWebWearer;
	private String password;
	/**
	 * A raw ArrayList, so the element type is not checked. The getter and setter share the
	 * caller's list itself, so a change made through either shows through both.
	 */
	private ArrayList wearerEmployments;
	private long wearerNumber;

	public Wearer() {
	}

	public Wearer(long id) {
		super(id);
	}

	public short getAllowInactiveModifications() {
		return allowInactiveModifications;
	}

	public int getAllowOrderingViaWeb() {
		return allowOrderingViaWeb;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPassword() {
		return password;
	}

	public ArrayList getWearerEmployments() {
		return wearerEmployments;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public boolean isDisplayInactive() {
		return isDisplayInactive;
	}

	public boolean isDummyForPool() {
		return isDummyForPool;
	}

	public boolean isWebWearer() {
		return isWebWearer;
	}

	public void setAllowInactiveModifications(short allowInactiveModifications) {
		this.allowInactiveModifications = allowInactiveModifications;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setWearerEmployments(ArrayList wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	/** A wearer's new e-mail address is checked as a web user's: valid 0, empty or without a domain 2, unchanged 3. */
	public int validateEmail(String oldEmail, String newEmail) {
		// A new WEBUser is built on each call. This wearer's own emailAddress and emailStatus are
		// neither read nor changed, and the returned code is not stored.
		return new WEBUser().validateEmail(oldEmail, newEmail);
	}

	public void setAllowOrderingViaWeb(int allowOrderingViaWeb) {
		this.allowOrderingViaWeb = allowOrderingViaWeb;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public void setDisplayInactive(boolean DisplayInactive) {
		this.isDisplayInactive = DisplayInactive;
	}

	public void setDummyForPool(boolean DummyForPool) {
		this.isDummyForPool = DummyForPool;
	}

	public void setWebWearer(boolean WebWearer) {
		this.isWebWearer = WebWearer;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
