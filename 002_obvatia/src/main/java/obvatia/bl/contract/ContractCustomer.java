/*
 * Carries the customer side of a contract as one persistent record: the customer and contract, the
 * people and group responsible, the invoice address, purchase order data and a set of contract
 * dates. Every accessor only reads or writes its field, so no date order, duration or cross-field
 * consistency is enforced here, and callers that need such rules must apply them before setting
 * values. Dates are java.sql.Date and start null, and numeric fields start at 0.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;

public class ContractCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name begins with two capitals, so its accessors are getPOStartDate and setPOStartDate,
	 * and java.beans introspection reports the property as POStartDate rather than a lower-cased
	 * name.
	 */
	private Date POStartDate;
	private int POValue;
	private Employee accountManager;
	/**
	 * These period fields are shorts, so values above 32767 cannot be held, and a caller that
	 * casts a larger int silently wraps it.
	 */
	private short autExtensionPeriod;
	private String code;
	private String contactPersonName;
	/**
	 * Both the Contract reference and contractID are kept, and setting one never updates the
	 * other, so code that replaces the contract must also set contractID to keep them in
	 * agreement.
	 */
	private Contract contract;
	private long contractID;
	/**
	 * These are raw collection types, so element types are not checked, and the getters return the
	 * stored collections themselves, so a caller that changes them changes this object.
	 */
	private Collection contractPOCustomerList;
	private ArrayList contractPurchaseOrderList;
	private ContractType contractType;
	/**
	 * As with contract, customer and customerID are set separately, and nothing here keeps them
	 * consistent.
	 */
	private Customer customer;
	private long customerID;
	private String description;
	private short duration;
	private Date endDate;
	private Date endDateCustomerContract;
	private Date expirationDate;
	private Address invoiceAddress;
	private String owner;
	/**
	 * Counts supplied by callers; nothing here derives them from the price lists of the contract
	 * or the customer.
	 */
	private int pricelistsAssignedToCustomert;
	private int pricelistsInContract;
	private String purchaseOrder;
	private String purchaseOrderNumber;
	private Employee salesEmployee;
	private Date signDate;
	private Date startDate;
	private Date startDateCustomerContract;
	private short termOfNotice;
	private Date terminationDate;
	private UserGroup userGroup;

	/**
	 * Creates a record for an id that is already known; the no-arg constructor below relies on the
	 * default constructor of PersistentObject instead.
	 */
	public ContractCustomer(long id) {
		super(id);
	}

	public ContractCustomer() {
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public String getCode() {
		return code;
	}

	public Contract getContract() {
		return contract;
	}

	public long getContractID() {
		return contractID;
	}

	public Collection getContractPOCustomerList() {
		return contractPOCustomerList;
	}

	/**
	 * Replaces the reference; the passed collection is kept, not copied, so later changes by the
	 * caller show through this object.
	 */
	public void setContractPOCustomerList(Collection contractPOCustomerList) {
		this.contractPOCustomerList = contractPOCustomerList;
	}

	public ArrayList getContractPurchaseOrderList() {
		return contractPurchaseOrderList;
	}

	public ContractType getContractType() {
		return contractType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public Date getPOStartDate() {
		return POStartDate;
	}

	public int getPOValue() {
		return POValue;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public void setAutExtensionPeriod(short autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public void setContractPurchaseOrderList(ArrayList contractPurchaseOrderList) {
		this.contractPurchaseOrderList = contractPurchaseOrderList;
	}

	public void setContractType(ContractType contractType) {
		this.contractType = contractType;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(short duration) {
		this.duration = duration;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEndDateCustomerContract(Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPOStartDate(Date POStartDate) {
		this.POStartDate = POStartDate;
	}

	/**
	 * POValue is an int, so it holds whole numbers only.
	 */
	public void setPOValue(int POValue) {
		this.POValue = POValue;
	}

	public void setPricelistsAssignedToCustomert(int pricelistsAssignedToCustomert) {
		this.pricelistsAssignedToCustomert = pricelistsAssignedToCustomert;
	}

	public void setPricelistsInContract(int pricelistsInContract) {
		this.pricelistsInContract = pricelistsInContract;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStartDateCustomerContract(Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract;
	}

	public void setTermOfNotice(short termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getDescription() {
		return description;
	}
}
