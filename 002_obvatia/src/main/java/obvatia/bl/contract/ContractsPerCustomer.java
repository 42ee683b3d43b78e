/*
 * A persistent contract held by one customer: its code, dates, staff, contact, commission and
 * pricing settings, purchase-order data, and the competitor and reason it was gained from or lost
 * to. Every field is a plain value set and read through its own accessor. Nothing here validates,
 * derives or links fields, so values such as a dateActive after dateInactive or a percentage above
 * 100 are kept as given.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

public class ContractsPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * accountManager and salesPerson are both Employee references; commissionPayableAccMngr and
	 * commissionPayableSales are separate flags whose names match these two roles.
	 */
	private Employee accountManager;
	/**
	 * An int, 0 until set; its unit is left to the callers.
	 */
	private int anniversaryPriceAdj;
	private String code;
	private boolean commissionPayableAccMngr;
	private boolean commissionPayableSales;
	/**
	 * A ContactPerson reference kept as given; nothing here checks that it belongs to the same
	 * customer.
	 */
	private ContactPerson contactPerson;
	private boolean continueService;
	/**
	 * Held as a String, as stored; no file or format check is done here.
	 */
	private String contractDocument;
	/**
	 * cpiBased is only a flag here; no index or price computation uses it in this class.
	 */
	private boolean cpiBased;
	/**
	 * Its getter sits at the end of the class and is set and read like the other fields.
	 */
	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	/**
	 * estimatedWeeklySales is a double stored as given, 0.0 until set.
	 */
	private double estimatedWeeklySales;
	private double fixedImageCarePerc;
	/**
	 * The six fixed...Perc doubles are independent; nothing here makes them sum to any total or
	 * stay within 0 to 100.
	 */
	private double fixedRentPerc;
	private double fixedReplacePerc;
	private double fixedSalesPerc;
	private double fixedWashPerc;
	private double fixedWeightPerc;
	/**
	 * Gain and loss each pair a Competitor with a GainLostReason; the four are separate fields, so
	 * a contract can carry both a gain pair and a loss pair at once.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	/**
	 * nextAnniversaryDate is not derived from signDate or dateActive here; it is stored exactly as
	 * set.
	 */
	private Date nextAnniversaryDate;
	/**
	 * noticeWeeks and signalingWeeks are plain ints, 0 until set, with no check against negative
	 * values.
	 */
	private int noticeWeeks;
	/**
	 * purchaseOrder, its expiration date and its value describe a single order as flat fields on
	 * the contract; they are separate from any ContractPurchaseOrder objects, and nothing here
	 * keeps the two in step.
	 */
	private String purchaseOrder;
	private Date purchaseOrderExpirationDate;
	private double purchaseOrderValue;
	private Employee salesPerson;
	private Date signDate;
	private int signalingWeeks;

	/**
	 * Passes the id to PersistentObject; the no-argument constructor leaves it to
	 * PersistentObject's own default.
	 */
	public ContractsPerCustomer(long id) {
		super(id);
	}

	public ContractsPerCustomer() {
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public int getAnniversaryPriceAdj() {
		return anniversaryPriceAdj;
	}

	public String getCode() {
		return code;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public String getContractDocument() {
		return contractDocument;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public double getEstimatedWeeklySales() {
		return estimatedWeeklySales;
	}

	public double getFixedImageCarePerc() {
		return fixedImageCarePerc;
	}

	public double getFixedRentPerc() {
		return fixedRentPerc;
	}

	public double getFixedReplacePerc() {
		return fixedReplacePerc;
	}

	public double getFixedSalesPerc() {
		return fixedSalesPerc;
	}

	public double getFixedWashPerc() {
		return fixedWashPerc;
	}

	public double getFixedWeightPerc() {
		return fixedWeightPerc;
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

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	public int getNoticeWeeks() {
		return noticeWeeks;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public Date getPurchaseOrderExpirationDate() {
		return purchaseOrderExpirationDate;
	}

	public double getPurchaseOrderValue() {
		return purchaseOrderValue;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public Date getSignDate() {
		return signDate;
	}

	public int getSignalingWeeks() {
		return signalingWeeks;
	}

	public boolean isCommissionPayableAccMngr() {
		return commissionPayableAccMngr;
	}

	public boolean isCommissionPayableSales() {
		return commissionPayableSales;
	}

	public boolean isContinueService() {
		return continueService;
	}

	public boolean isCpiBased() {
		return cpiBased;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public void setAnniversaryPriceAdj(int anniversaryPriceAdj) {
		this.anniversaryPriceAdj = anniversaryPriceAdj;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCommissionPayableAccMngr(boolean commissionPayableAccMngr) {
		this.commissionPayableAccMngr = commissionPayableAccMngr;
	}

	public void setCommissionPayableSales(boolean commissionPayableSales) {
		this.commissionPayableSales = commissionPayableSales;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setContinueService(boolean continueService) {
		this.continueService = continueService;
	}

	public void setContractDocument(String contractDocument) {
		this.contractDocument = contractDocument;
	}

	public void setCpiBased(boolean cpiBased) {
		this.cpiBased = cpiBased;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setEstimatedWeeklySales(double estimatedWeeklySales) {
		this.estimatedWeeklySales = estimatedWeeklySales;
	}

	public void setFixedImageCarePerc(double fixedImageCarePerc) {
		this.fixedImageCarePerc = fixedImageCarePerc;
	}

	public void setFixedRentPerc(double fixedRentPerc) {
		this.fixedRentPerc = fixedRentPerc;
	}

	public void setFixedReplacePerc(double fixedReplacePerc) {
		this.fixedReplacePerc = fixedReplacePerc;
	}

	public void setFixedSalesPerc(double fixedSalesPerc) {
		this.fixedSalesPerc = fixedSalesPerc;
	}

	public void setFixedWashPerc(double fixedWashPerc) {
		this.fixedWashPerc = fixedWashPerc;
	}

	public void setFixedWeightPerc(double fixedWeightPerc) {
		this.fixedWeightPerc = fixedWeightPerc;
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

	public void setNextAnniversaryDate(Date nextAnniversaryDate) {
		this.nextAnniversaryDate = nextAnniversaryDate;
	}

	public void setNoticeWeeks(int noticeWeeks) {
		this.noticeWeeks = noticeWeeks;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public void setPurchaseOrderExpirationDate(Date purchaseOrderExpirationDate) {
		this.purchaseOrderExpirationDate = purchaseOrderExpirationDate;
	}

	public void setPurchaseOrderValue(double purchaseOrderValue) {
		this.purchaseOrderValue = purchaseOrderValue;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public void setSignalingWeeks(int signalingWeeks) {
		this.signalingWeeks = signalingWeeks;
	}


	public Customer getCustomer() {
		return customer;
	}
}
