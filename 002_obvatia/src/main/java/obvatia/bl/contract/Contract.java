/*
 * Holds a contract with a customer: the parties and people involved, the dates of its life cycle
 * and of price increases, price indexes and price lists, purchase order data, gain and loss
 * details, and several periods stored as short. It is a plain data holder. Each field has a getter
 * and a setter that store and return the value as is, with no checks or links between fields, so
 * callers must keep related fields consistent. Lists are held by reference and returned without
 * copying.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;

public class Contract extends PersistentObject implements Serializable {

	/**
	 * Serializing a contract also writes every object its fields reference, so each of those must
	 * be Serializable, or writeObject throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	public static final int CUSTOMER_EXTERNAL = 1;
	public static final int CUSTOMER_FROM_DB = 2;

	/**
	 * The account manager and the sales employee are two independent Employee references and may
	 * be the same person or different people.
	 */
	private Employee accountManager;
	private Address address;
	/**
	 * The agreed and not-agreed price indexes are two separate fields. This class only stores them
	 * and the allowNotAgreedPriceLists flag; it never chooses between them.
	 */
	private PriceIndex agreedPriceIndex;
	private boolean allowNonContractProducts;
	private boolean allowNotAgreedPriceLists;
	/**
	 * Periods and counts kept as short range from -32768 to 32767. Casting an int to short wraps,
	 * so 40000 becomes -25536.
	 */
	private short autExtensionPeriod;
	private int category;
	private String code;
	private boolean commisionPayableAccMgr;
	private boolean commisionPayableSales;
	private CompliancyTemplate compliancyTemplate;
	/**
	 * The contact person object and the free-text contact name are separate fields; setting one
	 * leaves the other unchanged.
	 */
	private ContactPerson contactPerson;
	private String contactPersonName;
	/**
	 * The raw lists accept elements of any type; nothing here checks what is added.
	 */
	private ArrayList contractAmendments;
	private String contractDocument;
	private ArrayList contractGeneralPricelist;
	private ArrayList contractPurchaseOrderList;
	private ContractType contractType;
	private Country country;
	private Currency currency;
	/**
	 * The customer and the cached ContractCustomer are independent fields. Setting one does not
	 * refresh the other, so callers must update both.
	 */
	private Customer customer;
	private ContractCustomer customerContractCache;
	/**
	 * Typed as Object, like phoneNumber, so any value is accepted and readers must cast to the
	 * type the writer stored.
	 */
	private Object cvrNumber;
	private String description;
	private short duration;
	private String email;
	/**
	 * All dates are java.sql.Date and may be null. No order is enforced among them, such as start
	 * before end or sign before start.
	 */
	private Date endDate;
	private short estimatedweeklysales;
	/**
	 * Gain and loss each have a competitor and a reason, four independent fields that may all be
	 * set at the same time.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private MasterAgreement masterAgreement;
	private Date nextSchedulePriceIncrease;
	private PriceIndex notAgreedPriceIndex;
	private String owner;
	private Object phoneNumber;
	private ArrayList plantsPerRSContractList;
	private Date previousPriceIncrease;
	private String purchaseOrder;
	private Date purchaseOrderExpirationDate;
	/**
	 * An int, so the value holds whole numbers only.
	 */
	private int purchaseOrderValue;
	private String remark;
	private Date renegotiationDate;
	private Employee salesEmployee;
	private Date signDate;
	private Date startDate;
	private Date startDatePriceIncrease;
	private Status status;
	private short termOfNotice;
	private Date terminationDate;
	private short updateEvery;
	private boolean useProdSizeSurchargePricing;
	private UserGroup userGroup;
	private boolean warnPriceIncrease;
	private short warnPriceIncreaseDays;

	/**
	 * Passes the given id straight to PersistentObject.
	 */
	public Contract(long id) {
		super(id);
	}

	/**
	 * Leaves the id to PersistentObject's no-argument constructor, unlike the billing classes,
	 * which pass -1.
	 */
	public Contract() {
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public Address getAddress() {
		return address;
	}

	public PriceIndex getAgreedPriceIndex() {
		return agreedPriceIndex;
	}

	public short getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public int getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this contract.
	 */
	public ArrayList getContractAmendments() {
		return contractAmendments;
	}

	public String getContractDocument() {
		return contractDocument;
	}

	/**
	 * The raw field is returned as ArrayList<GeneralPriceList> without any check. Any other
	 * element type put in through the setter throws ClassCastException only when it is read as a
	 * GeneralPriceList.
	 */
	public ArrayList<GeneralPriceList> getContractGeneralPricelist() {
		return contractGeneralPricelist;
	}

	public ArrayList getContractPurchaseOrderList() {
		return contractPurchaseOrderList;
	}

	public ContractType getContractType() {
		return contractType;
	}

	public Country getCountry() {
		return country;
	}

	public Currency getCurrency() {
		return currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public ContractCustomer getCustomerContractCache() {
		return customerContractCache;
	}

	public Object getCvrNumber() {
		return cvrNumber;
	}

	public String getDescription() {
		return description;
	}

	public short getDuration() {
		return duration;
	}

	public String getEmail() {
		return email;
	}

	public Date getEndDate() {
		return endDate;
	}

	public short getEstimatedweeklysales() {
		return estimatedweeklysales;
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public MasterAgreement getMasterAgreement() {
		return masterAgreement;
	}

	public Date getNextSchedulePriceIncrease() {
		return nextSchedulePriceIncrease;
	}

	public PriceIndex getNotAgreedPriceIndex() {
		return notAgreedPriceIndex;
	}

	public String getOwner() {
		return owner;
	}

	public Object getPhoneNumber() {
		return phoneNumber;
	}

	public ArrayList getPlantsPerRSContractList() {
		return plantsPerRSContractList;
	}

	public Date getPreviousPriceIncrease() {
		return previousPriceIncrease;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public Date getPurchaseOrderExpirationDate() {
		return purchaseOrderExpirationDate;
	}

	public int getPurchaseOrderValue() {
		return purchaseOrderValue;
	}

	public String getRemark() {
		return remark;
	}

	public Date getRenegotiationDate() {
		return renegotiationDate;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public Date getSignDate() {
		return signDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getStartDatePriceIncrease() {
		return startDatePriceIncrease;
	}

	public Status getStatus() {
		return status;
	}

	public short getTermOfNotice() {
		return termOfNotice;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public short getUpdateEvery() {
		return updateEvery;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public short getWarnPriceIncreaseDays() {
		return warnPriceIncreaseDays;
	}

	public boolean isAllowNonContractProducts() {
		return allowNonContractProducts;
	}

	public boolean isAllowNotAgreedPriceLists() {
		return allowNotAgreedPriceLists;
	}

	public boolean isCommisionPayableAccMgr() {
		return commisionPayableAccMgr;
	}

	public boolean isCommisionPayableSales() {
		return commisionPayableSales;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public boolean isWarnPriceIncrease() {
		return warnPriceIncrease;
	}

	public void iterator() {
		throw new UnsupportedOperationException("Contract.iterator");
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setAgreedPriceIndex(PriceIndex agreedPriceIndex) {
		this.agreedPriceIndex = agreedPriceIndex;
	}

	public void setAllowNonContractProducts(boolean allowNonContractProducts) {
		this.allowNonContractProducts = allowNonContractProducts;
	}

	public void setAllowNotAgreedPriceLists(boolean allowNotAgreedPriceLists) {
		this.allowNotAgreedPriceLists = allowNotAgreedPriceLists;
	}

	public void setAutExtensionPeriod(short autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCommisionPayableAccMgr(boolean commisionPayableAccMgr) {
		this.commisionPayableAccMgr = commisionPayableAccMgr;
	}

	public void setCommisionPayableSales(boolean commisionPayableSales) {
		this.commisionPayableSales = commisionPayableSales;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public void setContractAmendments(ArrayList contractAmendments) {
		this.contractAmendments = contractAmendments;
	}

	public void setContractDocument(String contractDocument) {
		this.contractDocument = contractDocument;
	}

	/**
	 * Takes a raw list; its elements are checked only when they are read through the typed getter.
	 */
	public void setContractGeneralPricelist(ArrayList contractGeneralPricelist) {
		this.contractGeneralPricelist = contractGeneralPricelist;
	}

	public void setContractPurchaseOrderList(ArrayList contractPurchaseOrderList) {
		this.contractPurchaseOrderList = contractPurchaseOrderList;
	}

	public void setContractType(ContractType contractType) {
		this.contractType = contractType;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * Leaves customerContractCache as it is.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Replaces only the cache; the customer field is left as it is.
	 */
	public void setCustomerContractCache(ContractCustomer customerContractCache) {
		this.customerContractCache = customerContractCache;
	}

	/**
	 * Any object is accepted; no type or format is checked.
	 */
	public void setCvrNumber(Object cvrNumber) {
		this.cvrNumber = cvrNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Takes a short. Callers holding an int must cast, and the cast wraps values outside the short
	 * range.
	 */
	public void setDuration(short duration) {
		this.duration = duration;
	}

	/**
	 * The end date is not compared with startDate or terminationDate.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEstimatedweeklysales(short estimatedweeklysales) {
		this.estimatedweeklysales = estimatedweeklysales;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public void setMasterAgreement(MasterAgreement masterAgreement) {
		this.masterAgreement = masterAgreement;
	}

	public void setNextSchedulePriceIncrease(Date nextSchedulePriceIncrease) {
		this.nextSchedulePriceIncrease = nextSchedulePriceIncrease;
	}

	public void setNotAgreedPriceIndex(PriceIndex notAgreedPriceIndex) {
		this.notAgreedPriceIndex = notAgreedPriceIndex;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPhoneNumber(Object phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPreviousPriceIncrease(Date previousPriceIncrease) {
		this.previousPriceIncrease = previousPriceIncrease;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public void setPurchaseOrderExpirationDate(Date purchaseOrderExpirationDate) {
		this.purchaseOrderExpirationDate = purchaseOrderExpirationDate;
	}

	public void setPurchaseOrderValue(int purchaseOrderValue) {
		this.purchaseOrderValue = purchaseOrderValue;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRenegotiationDate(Date renegotiationDate) {
		this.renegotiationDate = renegotiationDate;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	/**
	 * Not checked against endDate, signDate or any other date.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStartDatePriceIncrease(Date startDatePriceIncrease) {
		this.startDatePriceIncrease = startDatePriceIncrease;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setTermOfNotice(short termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public void setUpdateEvery(short updateEvery) {
		this.updateEvery = updateEvery;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public void setWarnPriceIncrease(boolean warnPriceIncrease) {
		this.warnPriceIncrease = warnPriceIncrease;
	}

	public void setWarnPriceIncreaseDays(short warnPriceIncreaseDays) {
		this.warnPriceIncreaseDays = warnPriceIncreaseDays;
	}

	public void size() {
		throw new UnsupportedOperationException("Contract.size");
	}

	/**
	 * Stored by reference, so changes the caller makes to the list later show through this
	 * contract.
	 */
	public void setPlantsPerRSContractList(ArrayList plantsPerRSContractList) {
		this.plantsPerRSContractList = plantsPerRSContractList;
	}

	/**
	 * Stored exactly as given, with no format check.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
}
