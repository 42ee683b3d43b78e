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

	private Employee accountManager;
	private int anniversaryPriceAdj;
	private String code;
	private boolean commissionPayableAccMngr;
	private boolean commissionPayableSales;
	private ContactPerson contactPerson;
	private boolean continueService;
	private String contractDocument;
	private boolean cpiBased;
	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private double estimatedWeeklySales;
	private double fixedImageCarePerc;
	private double fixedRentPerc;
	private double fixedReplacePerc;
	private double fixedSalesPerc;
	private double fixedWashPerc;
	private double fixedWeightPerc;
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private Date nextAnniversaryDate;
	private int noticeWeeks;
	private String purchaseOrder;
	private Date purchaseOrderExpirationDate;
	private double purchaseOrderValue;
	private Employee salesPerson;
	private Date signDate;
	private int signalingWeeks;

	public ContractsPerCustomer(long p0) {
		super(p0);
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

	public void setAccountManager(Employee p0) {
		this.accountManager = p0;
	}

	public void setAnniversaryPriceAdj(int p0) {
		this.anniversaryPriceAdj = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setCommissionPayableAccMngr(boolean p0) {
		this.commissionPayableAccMngr = p0;
	}

	public void setCommissionPayableSales(boolean p0) {
		this.commissionPayableSales = p0;
	}

	public void setContactPerson(ContactPerson p0) {
		this.contactPerson = p0;
	}

	public void setContinueService(boolean p0) {
		this.continueService = p0;
	}

	public void setContractDocument(String p0) {
		this.contractDocument = p0;
	}

	public void setCpiBased(boolean p0) {
		this.cpiBased = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setEstimatedWeeklySales(double p0) {
		this.estimatedWeeklySales = p0;
	}

	public void setFixedImageCarePerc(double p0) {
		this.fixedImageCarePerc = p0;
	}

	public void setFixedRentPerc(double p0) {
		this.fixedRentPerc = p0;
	}

	public void setFixedReplacePerc(double p0) {
		this.fixedReplacePerc = p0;
	}

	public void setFixedSalesPerc(double p0) {
		this.fixedSalesPerc = p0;
	}

	public void setFixedWashPerc(double p0) {
		this.fixedWashPerc = p0;
	}

	public void setFixedWeightPerc(double p0) {
		this.fixedWeightPerc = p0;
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

	public void setNextAnniversaryDate(Date p0) {
		this.nextAnniversaryDate = p0;
	}

	public void setNoticeWeeks(int p0) {
		this.noticeWeeks = p0;
	}

	public void setPurchaseOrder(String p0) {
		this.purchaseOrder = p0;
	}

	public void setPurchaseOrderExpirationDate(Date p0) {
		this.purchaseOrderExpirationDate = p0;
	}

	public void setPurchaseOrderValue(double p0) {
		this.purchaseOrderValue = p0;
	}

	public void setSalesPerson(Employee p0) {
		this.salesPerson = p0;
	}

	public void setSignDate(Date p0) {
		this.signDate = p0;
	}

	public void setSignalingWeeks(int p0) {
		this.signalingWeeks = p0;
	}

}
