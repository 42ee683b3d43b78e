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
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;

public class Contract extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CUSTOMER_EXTERNAL = 1;
	public static final int CUSTOMER_FROM_DB = 2;

	private Employee accountManager;
	private Address address;
	private PriceIndex agreedPriceIndex;
	private boolean allowNonContractProducts;
	private boolean allowNotAgreedPriceLists;
	private short autExtensionPeriod;
	private int category;
	private String code;
	private boolean commisionPayableAccMgr;
	private boolean commisionPayableSales;
	private CompliancyTemplate compliancyTemplate;
	private ContactPerson contactPerson;
	private String contactPersonName;
	private ArrayList contractAmendments;
	private String contractDocument;
	private ArrayList contractGeneralPricelist;
	private ArrayList contractPurchaseOrderList;
	private ContractType contractType;
	private Country country;
	private Currency currency;
	private Customer customer;
	private ContractCustomer customerContractCache;
	private Object cvrNumber;
	private String description;
	private short duration;
	private String email;
	private Date endDate;
	private short estimatedweeklysales;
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

	public Contract(long p0) {
		super(p0);
	}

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

	public ArrayList getContractAmendments() {
		return contractAmendments;
	}

	public String getContractDocument() {
		return contractDocument;
	}

	public ArrayList getContractGeneralPricelist() {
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

	public void setAccountManager(Employee p0) {
		this.accountManager = p0;
	}

	public void setAddress(Address p0) {
		this.address = p0;
	}

	public void setAgreedPriceIndex(PriceIndex p0) {
		this.agreedPriceIndex = p0;
	}

	public void setAllowNonContractProducts(boolean p0) {
		this.allowNonContractProducts = p0;
	}

	public void setAllowNotAgreedPriceLists(boolean p0) {
		this.allowNotAgreedPriceLists = p0;
	}

	public void setAutExtensionPeriod(short p0) {
		this.autExtensionPeriod = p0;
	}

	public void setCategory(int p0) {
		this.category = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setCommisionPayableAccMgr(boolean p0) {
		this.commisionPayableAccMgr = p0;
	}

	public void setCommisionPayableSales(boolean p0) {
		this.commisionPayableSales = p0;
	}

	public void setCompliancyTemplate(CompliancyTemplate p0) {
		this.compliancyTemplate = p0;
	}

	public void setContactPerson(ContactPerson p0) {
		this.contactPerson = p0;
	}

	public void setContactPersonName(String p0) {
		this.contactPersonName = p0;
	}

	public void setContractAmendments(ArrayList p0) {
		this.contractAmendments = p0;
	}

	public void setContractDocument(String p0) {
		this.contractDocument = p0;
	}

	public void setContractGeneralPricelist(ArrayList p0) {
		this.contractGeneralPricelist = p0;
	}

	public void setContractPurchaseOrderList(ArrayList p0) {
		this.contractPurchaseOrderList = p0;
	}

	public void setContractType(ContractType p0) {
		this.contractType = p0;
	}

	public void setCountry(Country p0) {
		this.country = p0;
	}

	public void setCurrency(Currency p0) {
		this.currency = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setCustomerContractCache(ContractCustomer p0) {
		this.customerContractCache = p0;
	}

	public void setCvrNumber(Object p0) {
		this.cvrNumber = p0;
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

	public void setEstimatedweeklysales(short p0) {
		this.estimatedweeklysales = p0;
	}

	public void setGainCompetitor(Competitor p0) {
		this.gainCompetitor = p0;
	}

	public void setGainReason(GainLostReason p0) {
		this.gainReason = p0;
	}

	public void setLostCompetitor(Competitor p0) {
		this.lostCompetitor = p0;
	}

	public void setLostReason(GainLostReason p0) {
		this.lostReason = p0;
	}

	public void setMasterAgreement(MasterAgreement p0) {
		this.masterAgreement = p0;
	}

	public void setNextSchedulePriceIncrease(Date p0) {
		this.nextSchedulePriceIncrease = p0;
	}

	public void setNotAgreedPriceIndex(PriceIndex p0) {
		this.notAgreedPriceIndex = p0;
	}

	public void setOwner(String p0) {
		this.owner = p0;
	}

	public void setPhoneNumber(Object p0) {
		this.phoneNumber = p0;
	}

	public void setPreviousPriceIncrease(Date p0) {
		this.previousPriceIncrease = p0;
	}

	public void setPurchaseOrder(String p0) {
		this.purchaseOrder = p0;
	}

	public void setPurchaseOrderExpirationDate(Date p0) {
		this.purchaseOrderExpirationDate = p0;
	}

	public void setPurchaseOrderValue(int p0) {
		this.purchaseOrderValue = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setRenegotiationDate(Date p0) {
		this.renegotiationDate = p0;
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

	public void setStartDatePriceIncrease(Date p0) {
		this.startDatePriceIncrease = p0;
	}

	public void setStatus(Status p0) {
		this.status = p0;
	}

	public void setTermOfNotice(short p0) {
		this.termOfNotice = p0;
	}

	public void setTerminationDate(Date p0) {
		this.terminationDate = p0;
	}

	public void setUpdateEvery(short p0) {
		this.updateEvery = p0;
	}

	public void setUseProdSizeSurchargePricing(boolean p0) {
		this.useProdSizeSurchargePricing = p0;
	}

	public void setUserGroup(UserGroup p0) {
		this.userGroup = p0;
	}

	public void setWarnPriceIncrease(boolean p0) {
		this.warnPriceIncrease = p0;
	}

	public void setWarnPriceIncreaseDays(short p0) {
		this.warnPriceIncreaseDays = p0;
	}

	public void size() {
		throw new UnsupportedOperationException("Contract.size");
	}

}
