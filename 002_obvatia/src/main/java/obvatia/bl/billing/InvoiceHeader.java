/*
 * Holds the header of one invoice as a persistent object: parties, addresses, the billing period
 * (as dates and as separate week, month and year numbers), payment terms, route data, stored
 * totals and the list of invoice lines. Almost every member is a plain accessor, so nothing is
 * recomputed when another field changes. The logic sits in four places. makeCreditCopy copies the
 * header with a fresh id and invoice type 2, adds credit copies of its lines built by
 * makeCreditInvoiceLines, and negates four totals. makeCreditInvoiceLineDetails does the same for
 * line details, roundEUAmounts rewrites the pre-billed and pay-this totals, and getInvoiceLine
 * looks up a product line.
 */
package obvatia.bl.billing;

import obvatia.bl.garment.ReasonCode;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSUtil;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The id passed to super is the one the credit methods later reset with setID; -1 is what both the
 * no-argument constructor and every credit copy start with.
 */
public class InvoiceHeader extends PersistentObject {

	private Cluster cluster;
	private String extraName1;
	private String extraName2;
	private String accountingString;
	/**
	 * This and the other Object-typed fields (contract code and dates, external print date, second
	 * payment discount, purchase order, send-by and show-on-web timestamp) are stored and returned
	 * untouched, so a caller must know the type it put in.
	 */
	private Object activityReference;
	private Address address;
	private boolean addtoConsolidatedInv;
	private ReasonCode adjustmentReason;
	/**
	 * The raw ArrayList fields do not constrain their element types; whatever a caller stores is
	 * handed back as is.
	 */
	private ArrayList allCostCenterHistInvData;
	private ArrayList allInvoiceHeaderCurrencies;
	private ArrayList allInvoiceLineHeaderCurrencies;
	private Customer billToCustomer;
	/**
	 * Cash collected and check number are stored as given; nothing here checks them against the
	 * pay-this amount.
	 */
	private double cashCollected;
	private String checkNumber;
	private ContactPerson contactPerson;
	private int containResidentialService;
	private Object contractCode;
	private Object contractEndDate;
	private Object contractStartDate;
	private CostCenter costCenter;
	private int costCenterHistInvDataStatus;
	private Timestamp creationTimestamp;
	private double creditLimitAmount;
	private double creditLimitPerc;
	private int credited;
	private InvoiceHeader creditedInvoiceHeader;
	private Currency currency;
	private Customer customer;
	private ArrayList customerActivitiesInvoiced;
	private Customer dtoCustomer;
	private Debtor dtoDebtor;
	private Debtor debtor;
	private Address deliveryAddress;
	private int discountdays2;
	private int documentType;
	private int ediMethod;
	private int emailStatus;
	/**
	 * The end date and the end month, week and year are set separately and never derived from each
	 * other, so a caller changing one must change the others; the same holds for the start fields.
	 */
	private Date endDate;
	private int endMonth;
	private int endWeek;
	private int endYear;
	private boolean exported;
	private Object externalPrintDate;
	private String formLayoutCode;
	private String internalRemark;
	private BusinessUnit invoiceBusinessUnit;
	private String invoiceComments;
	private Date invoiceDate;
	private InvoiceFrequency invoiceFrequency;
	private InvoiceHeaderClient invoiceHeaderClient;
	/**
	 * May be null; makeCreditCopy and getInvoiceLine both treat null as an invoice with no lines.
	 */
	private ArrayList<InvoiceLine> invoiceLines;
	private long invoiceNumber;
	private int invoiceType;
	private int netPaymentDays;
	private Date nextPeriodEndDate;
	private int nextPeriodEndWeek;
	private int nextPeriodNoWeeks;
	private Date nextPeriodStartDate;
	private int nextPeriodStartWeek;
	private int originalCollectionType;
	/**
	 * A plain id, unlike creditedInvoiceHeader, which holds a header object; makeCreditCopy sets
	 * neither of them.
	 */
	private long parentInvoiceHeaderID;
	/**
	 * Replaced by roundEUAmounts with the rounded pre-billed amount, and negated in a credit copy
	 * made with lines.
	 */
	private double payThisAmount;
	private double paymentDiscount;
	private Object paymentDiscount2;
	private int paymentDiscountDays;
	private String paymentTermsDescription;
	private Date paymentTermsDueDate;
	private double preBilledAmount;
	private Object purchaseOrder;
	private int realCollectionType;
	private String remitIdentification;
	private Date rentStopEndDate;
	private Date rentStopStartDate;
	/**
	 * Written only by roundEUAmounts, as there is no setter; it holds the difference of the last
	 * rounding, and makeCreditCopy leaves it as makeCopy gives it.
	 */
	private double roundingAmount;
	private RouteControl routeControl;
	private int routeNumber;
	private RouteStop routeStop;
	private Object sendInvoiceBy;
	private boolean shouldGetInAdvanceLines;
	private int showOnWeb;
	private long showOnWebSystemUserId;
	private Object showOnWebTimestamp;
	private int splitLevel;
	private String splitUpCode;
	private String splitUpDesc;
	private Date startDate;
	private int startMonth;
	private int startWeek;
	private int startYear;
	private Status status;
	private Stop stop;
	/**
	 * A stored figure: setInvoiceLines does not recompute it from the lines, so the caller keeps
	 * it in step.
	 */
	private double sumInvoiceLineAmounts;
	private double totalAmountExclVAT;
	private double totalMinusAdjustment;
	private double totalPlusAdjustment;

	public InvoiceHeader() {
		this(-1L);
	}

	public InvoiceHeader(long id) {
		super(id);
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setActivityReference(Object activityReference) {
		this.activityReference = activityReference;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setAddtoConsolidatedInv(boolean addtoConsolidatedInv) {
		this.addtoConsolidatedInv = addtoConsolidatedInv;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public ArrayList getAllCostCenterHistInvData() {
		return allCostCenterHistInvData;
	}

	public void setAllCostCenterHistInvData(ArrayList allCostCenterHistInvData) {
		this.allCostCenterHistInvData = allCostCenterHistInvData;
	}

	public ArrayList getAllInvoiceHeaderCurrencies() {
		return allInvoiceHeaderCurrencies;
	}

	public void setAllInvoiceLineHeaderCurrencies(ArrayList allInvoiceLineHeaderCurrencies) {
		this.allInvoiceLineHeaderCurrencies = allInvoiceLineHeaderCurrencies;
	}

	public Customer getBillToCustomer() {
		return billToCustomer;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setContainResidentialService(int containResidentialService) {
		this.containResidentialService = containResidentialService;
	}

	public void setContractCode(Object contractCode) {
		this.contractCode = contractCode;
	}

	public void setContractEndDate(Object contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public void setContractStartDate(Object contractStartDate) {
		this.contractStartDate = contractStartDate;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public int getCostCenterHistInvDataStatus() {
		return costCenterHistInvDataStatus;
	}

	public void setCostCenterHistInvDataStatus(int costCenterHistInvDataStatus) {
		this.costCenterHistInvDataStatus = costCenterHistInvDataStatus;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public double getCreditLimitAmount() {
		return creditLimitAmount;
	}

	public double getCreditLimitPerc() {
		return creditLimitPerc;
	}

	public void setCreditLimitPerc(double creditLimitPerc) {
		this.creditLimitPerc = creditLimitPerc;
	}

	public int getCredited() {
		return credited;
	}

	public void setCredited(int credited) {
		this.credited = credited;
	}

	public InvoiceHeader getCreditedInvoiceHeader() {
		return creditedInvoiceHeader;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList getCustomerActivitiesInvoiced() {
		return customerActivitiesInvoiced;
	}

	public void setCustomerActivitiesInvoiced(ArrayList customerActivitiesInvoiced) {
		this.customerActivitiesInvoiced = customerActivitiesInvoiced;
	}

	public Customer getDTOCustomer() {
		return dtoCustomer;
	}

	public Debtor getDTODebtor() {
		return dtoDebtor;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public int getDiscountdays2() {
		return discountdays2;
	}

	public void setDiscountdays2(int discountdays2) {
		this.discountdays2 = discountdays2;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public int getEDIMethod() {
		return ediMethod;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public void setExternalPrintDate(Object externalPrintDate) {
		this.externalPrintDate = externalPrintDate;
	}

	public String getFormLayoutCode() {
		return formLayoutCode;
	}

	public void setFormLayoutCode(String formLayoutCode) {
		this.formLayoutCode = formLayoutCode;
	}

	public void setInternalRemark(String internalRemark) {
		this.internalRemark = internalRemark;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public void setInvoiceComments(String invoiceComments) {
		this.invoiceComments = invoiceComments;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public InvoiceHeaderClient getInvoiceHeaderClient() {
		return invoiceHeaderClient;
	}

	/**
	 * Returns the header's own list, not a copy: adding to or removing from it changes this
	 * invoice's lines.
	 */
	public ArrayList<InvoiceLine> getInvoiceLines() {
		return invoiceLines;
	}

	/**
	 * Stores the list reference as given and recomputes none of the totals.
	 */
	public void setInvoiceLines(ArrayList<InvoiceLine> invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public Date getNextPeriodEndDate() {
		return nextPeriodEndDate;
	}

	public void setNextPeriodEndDate(Date nextPeriodEndDate) {
		this.nextPeriodEndDate = nextPeriodEndDate;
	}

	public void setNextPeriodEndWeek(int nextPeriodEndWeek) {
		this.nextPeriodEndWeek = nextPeriodEndWeek;
	}

	public int getNextPeriodNoWeeks() {
		return nextPeriodNoWeeks;
	}

	public void setNextPeriodNoWeeks(int nextPeriodNoWeeks) {
		this.nextPeriodNoWeeks = nextPeriodNoWeeks;
	}

	public Date getNextPeriodStartDate() {
		return nextPeriodStartDate;
	}

	public void setNextPeriodStartDate(Date nextPeriodStartDate) {
		this.nextPeriodStartDate = nextPeriodStartDate;
	}

	public void setNextPeriodStartWeek(int nextPeriodStartWeek) {
		this.nextPeriodStartWeek = nextPeriodStartWeek;
	}

	public void setOriginalCollectionType(int originalCollectionType) {
		this.originalCollectionType = originalCollectionType;
	}

	public long getParentInvoiceHeaderID() {
		return parentInvoiceHeaderID;
	}

	public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
		this.parentInvoiceHeaderID = parentInvoiceHeaderID;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public void setPaymentDiscount2(Object paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}

	public void setPaymentDiscountDays(int paymentDiscountDays) {
		this.paymentDiscountDays = paymentDiscountDays;
	}

	public void setPaymentTermsDescription(String paymentTermsDescription) {
		this.paymentTermsDescription = paymentTermsDescription;
	}

	public Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate;
	}

	public double getPreBilledAmount() {
		return preBilledAmount;
	}

	public void setPreBilledAmount(double preBilledAmount) {
		this.preBilledAmount = preBilledAmount;
	}

	public void setPurchaseOrder(Object purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public int getRealCollectionType() {
		return realCollectionType;
	}

	public void setRealCollectionType(int realCollectionType) {
		this.realCollectionType = realCollectionType;
	}

	public void setRentStopEndDate(Date rentStopEndDate) {
		this.rentStopEndDate = rentStopEndDate;
	}

	public void setRentStopStartDate(Date rentStopStartDate) {
		this.rentStopStartDate = rentStopStartDate;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public void setSendInvoiceBy(Object sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public boolean isShouldGetInAdvanceLines() {
		return shouldGetInAdvanceLines;
	}

	public void setShouldGetInAdvanceLines(boolean shouldGetInAdvanceLines) {
		this.shouldGetInAdvanceLines = shouldGetInAdvanceLines;
	}

	public void setShowOnWeb(int showOnWeb) {
		this.showOnWeb = showOnWeb;
	}

	public void setShowOnWebSystemUserId(long showOnWebSystemUserId) {
		this.showOnWebSystemUserId = showOnWebSystemUserId;
	}

	public void setShowOnWebTimestamp(Object showOnWebTimestamp) {
		this.showOnWebTimestamp = showOnWebTimestamp;
	}

	public int getSplitLevel() {
		return splitLevel;
	}

	public void setSplitLevel(int splitLevel) {
		this.splitLevel = splitLevel;
	}

	public String getSplitUpCode() {
		return splitUpCode;
	}

	public void setSplitUpCode(String splitUpCode) {
		this.splitUpCode = splitUpCode;
	}

	public void setSplitUpDesc(String splitUpDesc) {
		this.splitUpDesc = splitUpDesc;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public double getSumInvoiceLineAmounts() {
		return sumInvoiceLineAmounts;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public void setTotalMinusAdjustment(double totalMinusAdjustment) {
		this.totalMinusAdjustment = totalMinusAdjustment;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}

	public void setTotalPlusAdjustment(double totalPlusAdjustment) {
		this.totalPlusAdjustment = totalPlusAdjustment;
	}

	/** A new, unsaved credit copy of this invoice (invoice type 2, a credit invoice): its lines too (as credit lines) when withLines. */
	public InvoiceHeader makeCreditCopy(boolean withLines) {
		// makeCopy comes from PersistentObject; the cast throws ClassCastException unless it
		// returns an InvoiceHeader.
		InvoiceHeader credit = (InvoiceHeader) makeCopy();
		// Resetting the id to -1 keeps the credit from sharing the original's id.
		credit.setID(-1L);
		credit.setInvoiceType(2);
		// Clearing the lines first means the credit never holds whatever list makeCopy left in it:
		// without withLines, or when this invoice has no lines, it ends with none.
		credit.setInvoiceLines(null);
		if (withLines && invoiceLines != null) {
			ArrayList<InvoiceLine> lines = makeCreditInvoiceLines(invoiceLines, true);
			// Each credit line is pointed at the credit header rather than at whatever header its
			// copy held.
			for (InvoiceLine line : lines) {
				line.setInvoiceHeader(credit);
			}
			credit.setInvoiceLines(lines);
			// the credit's totals are those of its negated lines
			credit.setPreBilledAmount(-preBilledAmount);
			// The totals are read from this invoice, not from the copy, so they do not depend on
			// what makeCopy copied: a pre-billed amount of 120.50 gives the credit -120.50. Only
			// these four change sign; the rounding amount, cash collected and adjustments stay as
			// copied, and none of the totals change when withLines is false.
			credit.setPayThisAmount(-payThisAmount);
			credit.setSumInvoiceLineAmounts(-sumInvoiceLineAmounts);
			credit.setTotalAmountExclVAT(-totalAmountExclVAT);
		}
		return credit;
	}

	/** A new, unsaved credit copy of this invoice with credit copies of all its lines. */
	public InvoiceHeader makeCreditCopy() {
		// Same as makeCreditCopy(true): lines are copied and negated along with the four totals.
		return makeCreditCopy(true);
	}

	/**
	 * New, unsaved copies of the lines, each pointing at the line it credits; with negate the
	 * amounts and billed quantities change sign.
	 */
	public static ArrayList<InvoiceLine> makeCreditInvoiceLines(ArrayList lines, boolean negate) {
		// An empty input gives an empty list and a null input throws NullPointerException at the
		// loop; every element must be an InvoiceLine or the cast throws ClassCastException.
		ArrayList<InvoiceLine> credits = new ArrayList<InvoiceLine>();
		for (Object o : lines) {
			InvoiceLine line = (InvoiceLine) o;
			InvoiceLine credit = (InvoiceLine) line.makeCopy();
			// Each copy gets id -1 and a link back to the line it credits, whether or not it is
			// negated.
			credit.setID(-1L);
			credit.setCredit(true);
			credit.setCreditedInvoiceLine(line);
			if (negate) {
				// With negate, an amount of 15.00, original amount 15.00 and billed quantity 3
				// become -15.00, -15.00 and -3; without it the copy keeps the original signs but
				// is still flagged as a credit.
				credit.setAmount(-line.getAmount());
				credit.setOriginalAmount(-line.getOriginalAmount());
				credit.setBilledQty(-line.getBilledQty());
			}
			credits.add(credit);
		}
		return credits;
	}

	/** New, unsaved copies of the line details for the credit invoice, with quantities and amounts negated. */
	public static ArrayList<InvoiceLineDetail> makeCreditInvoiceLineDetails(ArrayList details, InvoiceHeader creditInvoiceHeader) {
		// Unlike makeCreditInvoiceLines, this always negates and sets no credit flag or link to
		// the credited detail; empty input gives an empty list, null input throws
		// NullPointerException, and every element must be an InvoiceLineDetail.
		ArrayList<InvoiceLineDetail> credits = new ArrayList<InvoiceLineDetail>();
		for (Object o : details) {
			InvoiceLineDetail detail = (InvoiceLineDetail) o;
			InvoiceLineDetail credit = (InvoiceLineDetail) detail.makeCopy();
			credit.setID(-1L);
			// The details are attached to the given credit header, replacing whatever header the
			// copies held.
			credit.setInvoiceHeader(creditInvoiceHeader);
			// An invoiced quantity of 4 with a calculated amount of 30.00 becomes -4 and -30.00.
			credit.setInvQty(-detail.getInvQty());
			credit.setInvCalcAmount(-detail.getInvCalcAmount());
			credits.add(credit);
		}
		return credits;
	}

	public String getInvoiceComments() {
		return invoiceComments;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public int getNextPeriodStartWeek() {
		return nextPeriodStartWeek;
	}

	public int getNextPeriodEndWeek() {
		return nextPeriodEndWeek;
	}

	/**
	 * Rounds the invoice's total to what the rounding method of its currency allows: 1 to 0.05,
	 * 2 to 0.10, 3 to whole units. The pre-billed and pay-this amounts become the rounded total;
	 * the difference is kept as the rounding amount, which is booked on its own turnover group.
	 */
	public void roundEUAmounts(int roundingMethod) {
		// Only 1 and 2 pick 0.05 and 0.10; every other value, 3 as well as 0 or a negative, rounds
		// to whole units.
		double step = roundingMethod == 1 ? 0.05 : roundingMethod == 2 ? 0.10 : 1.0;
		// The amount is divided into steps, rounded to a whole number of steps and multiplied
		// back, then rounded to the currency's invoice decimals, or to 2 without a currency. With
		// method 1, 12.37 is 247.4 steps, rounded to 247, giving 12.35. Math.round rounds halves
		// upward, so 247.5 steps become 248.
		double rounded = ABSUtil.round(Math.round(preBilledAmount / step) * step, currency != null ? currency.getInvoiceAmountDecimals() : 2);
		// Computed before the pre-billed amount is overwritten; in the example it is 12.35 - 12.37
		// = -0.02. A second call on an already rounded amount sets it to 0, losing the earlier
		// difference.
		roundingAmount = ABSUtil.round(rounded - preBilledAmount, currency != null ? currency.getInvoiceAmountDecimals() : 2);
		preBilledAmount = rounded;
		// The pay-this amount is replaced by the rounded pre-billed amount, whatever it held
		// before.
		payThisAmount = rounded;
	}

	public void setInvoiceHeaderClient(InvoiceHeaderClient invoiceHeaderClient) {
		this.invoiceHeaderClient = invoiceHeaderClient;
	}

	/**
	 * The first product line of this invoice for the product in the size and finishing method,
	 * or null when the invoice has none.
	 */
	public InvoiceLine getInvoiceLine(Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod) {
		// A null line list means no match.
		if (invoiceLines == null)
			return null;
		for (InvoiceLine invoiceLine : invoiceLines) {
			// Only product lines can match; other kinds of line are skipped.
			if (!(invoiceLine instanceof InvoiceLineProduct))
				continue;
			InvoiceLineProduct lineProduct = (InvoiceLineProduct) invoiceLine;
			// Lines are compared by the IDs of product, size definition and finishing method, and
			// a line lacking any of the three never matches. A null argument throws
			// NullPointerException once a line with that part set is reached. The first match in
			// list order wins and later duplicates are ignored.
			if (lineProduct.getProduct() != null && lineProduct.getProduct().getID() == product.getID()
					&& lineProduct.getSizeDefinition() != null && lineProduct.getSizeDefinition().getID() == sizeDefinition.getID()
					&& lineProduct.getFinishingMethod() != null && lineProduct.getFinishingMethod().getID() == finishingMethod.getID())
				return invoiceLine;
		}
		return null;
	}

	/** The address that the route assistant gave for this invoice's mail. */
	private String emaiAddress;

	public String getEmaiAddress() {
		return emaiAddress;
	}

	public void setEmaiAddress(String emaiAddress) {
		this.emaiAddress = emaiAddress;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public int getPaymentDiscountDays() {
		return paymentDiscountDays;
	}

	public Object getPaymentDiscount2() {
		return paymentDiscount2;
	}

	/**
	 * makeCreditCopy needs this setter to negate the sum on the credit.
	 */
	public void setSumInvoiceLineAmounts(double sumInvoiceLineAmounts) {
		this.sumInvoiceLineAmounts = sumInvoiceLineAmounts;
	}
}
