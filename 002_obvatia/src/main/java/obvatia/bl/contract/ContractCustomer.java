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

	private Date POStartDate;
	private int POValue;
	private Employee accountManager;
	private short autExtensionPeriod;
	private String code;
	private String contactPersonName;
	private Contract contract;
	private long contractID;
	private Collection contractPOCustomerList;
	private ArrayList contractPurchaseOrderList;
	private ContractType contractType;
	private Customer customer;
	private long customerID;
	private String description;
	private short duration;
	private Date endDate;
	private Date endDateCustomerContract;
	private Date expirationDate;
	private Address invoiceAddress;
	private String owner;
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

	public ContractCustomer(long p0) {
		super(p0);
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

	public void setAccountManager(Employee p0) {
		this.accountManager = p0;
	}

	public void setAutExtensionPeriod(short p0) {
		this.autExtensionPeriod = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setContactPersonName(String p0) {
		this.contactPersonName = p0;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

	public void setContractID(long p0) {
		this.contractID = p0;
	}

	public void setContractPurchaseOrderList(ArrayList p0) {
		this.contractPurchaseOrderList = p0;
	}

	public void setContractType(ContractType p0) {
		this.contractType = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setCustomerID(long p0) {
		this.customerID = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setDuration(short p0) {
		this.duration = p0;
	}

	public void setEndDate(Date p0) {
		this.endDate = p0;
	}

	public void setEndDateCustomerContract(Date p0) {
		this.endDateCustomerContract = p0;
	}

	public void setExpirationDate(Date p0) {
		this.expirationDate = p0;
	}

	public void setOwner(String p0) {
		this.owner = p0;
	}

	public void setPOStartDate(Date p0) {
		this.POStartDate = p0;
	}

	public void setPOValue(int p0) {
		this.POValue = p0;
	}

	public void setPricelistsAssignedToCustomert(int p0) {
		this.pricelistsAssignedToCustomert = p0;
	}

	public void setPricelistsInContract(int p0) {
		this.pricelistsInContract = p0;
	}

	public void setPurchaseOrder(String p0) {
		this.purchaseOrder = p0;
	}

	public void setPurchaseOrderNumber(String p0) {
		this.purchaseOrderNumber = p0;
	}

	public void setSalesEmployee(Employee p0) {
		this.salesEmployee = p0;
	}

	public void setSignDate(Date p0) {
		this.signDate = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

	public void setStartDateCustomerContract(Date p0) {
		this.startDateCustomerContract = p0;
	}

	public void setTermOfNotice(short p0) {
		this.termOfNotice = p0;
	}

	public void setTerminationDate(Date p0) {
		this.terminationDate = p0;
	}

	public void setUserGroup(UserGroup p0) {
		this.userGroup = p0;
	}

}
