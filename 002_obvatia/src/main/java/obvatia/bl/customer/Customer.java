/*
 * Holds one customer's settings for billing, delivery, garments and linen as a mutable bean. The
 * bean is persisted through PersistentObject, and the rest of the program reads and writes it
 * through getters and setters. It is filled either field by field through setters or, for the
 * customer details grid, all at once by the long constructor, which sets the DTO code and address
 * fields instead of the linked objects. Only a few methods compute anything: the date checks
 * compare dateActive and dateInactive with a given date, the delivery-day checks scan the garment
 * or linen DeliveryDay lists for the date's weekday, and addCogPrice reads an application setting.
 * No method validates or copies what it is given, so lists, dates and linked objects are shared
 * with the caller.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dto.DTOCode;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.util.ABSUtil;

public class Customer extends PersistentObject implements Serializable {

	/**
	 * Fixed at 1; if it is changed, customers serialized before the change fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored flag set by setActive or the grid constructor. It is not tied to dateActive or
	 * dateInactive, which only the isActiveAlsoConsidering methods read, so the flag and the dates
	 * can disagree.
	 */
	private boolean active;
	private boolean addedNewGarmentDeliveryDay;
	private boolean addedNewLinenDeliveryDay;
	/**
	 * The four all… lists are raw ArrayLists that are stored and returned as the same list object,
	 * so a caller that adds to a returned list changes this customer's list. A list stays null
	 * until its setter replaces it.
	 */
	private ArrayList allCustomerActivities;
	private ArrayList allDeliverySchemes;
	private ArrayList allPrepChargePrices;
	private ArrayList allSpecialCharges;
	private int allocationMethod;
	private boolean allowAutomaticSales;
	private boolean allowWearerTotalPrice;
	private int associationType;
	private Chain chain;
	private boolean chargeLossCharge;
	private int chargeLossForPoolItems;
	private boolean chargePreCharge;
	private int chargeRepairCog;
	private int chargeRepairs;
	private boolean chargeResidualValue;
	private boolean chargeServiceCosts;
	private CityCounty cityTaxAuthority;
	private boolean codeGarmentsUniquely;
	private LabelLayout codeLabelLayout;
	/**
	 * commonCustomer, masterAccount and otherCustomer point to other Customer objects. Serializing
	 * a customer therefore also writes those customers and everything they reach.
	 */
	private Customer commonCustomer;
	private double contractCoefficient;
	private int contractUsage;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private Country country;
	private CityCounty countyTaxAuthority;
	/**
	 * currency and invoiceCurrency are separate Currency references. Nothing in this class derives
	 * one from the other or from the country's default currency.
	 */
	private Currency currency;
	private boolean customGarmentCharge;
	private CustomerBillingInfo customerBillingInfo;
	private boolean customerBudgetDef;
	private CustomerBudgetProtection customerBudgetProtection;
	private CustomerInternetOptions customerInternetOptions;
	private CustomerLockerManagement customerLockerManagement;
	private int customerRelated;
	private CustomerResidentialSettings customerResidentialSettings;
	private int customerType;
	/**
	 * dateActive and dateInactive bound the period that the date checks treat as active. A null
	 * dateActive makes the customer never active by date, and a null dateInactive means the period
	 * has no end.
	 */
	private Date dateActive;
	private Date dateInactive;
	private int daysNoPrepCharge;
	private Debtor debtor;
	private BusinessUnit defaultBU;
	private boolean depositStockAllowed;
	private boolean depreciationLossCharge;
	private boolean directInvCleanWeights;
	private boolean directInvDeliveries;
	private boolean directInvSalesNotes;
	private boolean directInvSoilWeights;
	private boolean displayInactive;
	private int emblemSpecification;
	private String extraname1;
	private String extraname2;
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private int garmentBatchSorting;
	/**
	 * Elements must be DeliveryDay objects, because hasDeliveryDay casts each one; any other
	 * element type throws ClassCastException there. A null list means the customer has no garment
	 * delivery days.
	 */
	private ArrayList garmentDeliveryDays;
	private int garmentInsurance;
	private int garmentRentSpecification;
	private int insurancePriceType;
	private Date insuranceStartDate;
	private boolean internetOrdering;
	private int invWearerBreakdown;
	private Address invoiceAddress;
	private CustomerBillingComment invoiceComment;
	private Currency invoiceCurrency;
	private InvoiceFrequency invoiceFrequency;
	private String labelColor;
	private Language language;
	private String legacyCustomerNumber;
	private String legalName;
	/**
	 * Same rules as garmentDeliveryDays: DeliveryDay elements only, and null means no linen
	 * delivery days.
	 */
	private ArrayList linenDeliveryDays;
	private int linenReduceFactor;
	/**
	 * Held as a plain Object, so any value is accepted; it must be serializable for the customer
	 * to serialize.
	 */
	private Object loadingProgram;
	private LostBusiness lostBusiness;
	private Date lostDate;
	private Address mailAddress;
	private Date mainOrderCutOffDate;
	private Date mainOrderExpectedDeliveryDate;
	/**
	 * Typed as plain PersistentObject, so any persistent subtype can be stored here.
	 */
	private PersistentObject marketSegment;
	private Customer masterAccount;
	private int masterAccountRelation;
	private int minInvoiceAmountToBeReached;
	private boolean minInvoicePerSplitGroup;
	/**
	 * Returned by both getMinimumInvoiceAmount overloads; it is 0.0 until set.
	 */
	private double minimumInvoiceAmount;
	private String name;
	private LabelLayout nameLabelLayout;
	private Date newCutOffDate;
	/**
	 * The customer number is kept apart from the id given to PersistentObject, and nothing in this
	 * class keeps the two in step.
	 */
	private long number;
	private StockRoom orderingStockRoom;
	private Customer otherCustomer;
	private boolean ownDebtor;
	private boolean ownMasterAccount;
	private int paymentMethod;
	private PlantDepartment plantDepartment;
	private QualityGrade qualityGrade;
	private int rentPeriod;
	private boolean restrictOnMAProducts;
	private int returnGarments;
	private int returnLinen;
	private SalesArea salesArea;
	private String sicCode;
	/**
	 * The code string sicCode and its id sicCodeId are stored independently; setting one never
	 * updates the other.
	 */
	private long sicCodeId;
	private boolean soilCount;
	private int splitInvoices;
	private boolean splitInvoicesPerActivity;
	private int standardQtyDefinition;
	private int standardsBasedOn;
	private CustomerBillingComment statementComment;
	private States states;
	private boolean swingSuitDelivery;
	private boolean taxable;
	private long transferId;
	private int useMasterAccount;
	private boolean useProdSizeSurchargePricing;
	private boolean usesBundles;
	private boolean usesGarmentDispenser;
	private int variableServices;
	private Address visitAddress;
	private boolean wearerGarmentsBudget;
	private boolean weeklyMinInvAmount;
	private String phoneNumber;
	private String email;
	/**
	 * The DTO fields from here down are set in this class only by the grid constructor. That
	 * constructor leaves the matching object fields (masterAccount, country, currency, salesArea
	 * and so on) null. Code that reads the object field on a grid row, or the DTO field on a
	 * customer filled through setters, finds null.
	 */
	private DTOMasterAccount masterAccountCode;
	private DTOMasterAccount commonCustomerCode;
	private DTOCode languageCode;
	private DTOCode countryCode;
	private DTOCode currencyCode;
	private DTOCode invoiceCurrencyCode;
	private DTOCode salesAreaCode;
	private DTOCode plantDepartmentCode;
	private DTOAddress visitAddressLine;
	private DTOCode invoiceFrequencyCode;
	private DTOCode defaultBUCode;
	private DTOCode statesCode;

	/**
	 * Only the id is set. Every other field starts at its Java default (null, false or 0) until
	 * the setters fill it.
	 */
	public Customer(long id) {
		super(id);
	}

	/**
	 * Sets no id here; the id is whatever PersistentObject's no-argument constructor leaves.
	 */
	public Customer() {
	}

	/**
	 * A customer as a row of the customer details grid shows it: its own columns, and the master accounts, codes
	 * (id, code, description) and visit address that the grid shows beside them.
	 */
	public Customer(long id, long number, String name, String extraname1, String extraname2, String legalName,
			String legacyCustomerNumber, Date dateActive, Date dateInactive, boolean active, String sicCode, String labelColor,
			String phoneNumber, String email, boolean taxable, DTOMasterAccount masterAccountCode, DTOCode languageCode,
			DTOMasterAccount commonCustomerCode, int customerType, DTOCode countryCode, DTOCode currencyCode,
			DTOCode invoiceCurrencyCode, DTOCode salesAreaCode, DTOCode plantDepartmentCode, DTOAddress visitAddressLine,
			boolean internetOrdering, boolean ownDebtor, DTOCode invoiceFrequencyCode, boolean soilCount, DTOCode defaultBUCode,
			boolean usesBundles, int paymentMethod, DTOCode statesCode, Date lostDate, Boolean customGarmentCharge) {
		// Fields that are not parameters keep their defaults: the delivery-day lists stay null, so
		// the billed and delivered checks always answer false on a grid row, and the linked
		// objects stay null.
		super(id);
		this.number = number;
		this.name = name;
		this.extraname1 = extraname1;
		this.extraname2 = extraname2;
		this.legalName = legalName;
		this.legacyCustomerNumber = legacyCustomerNumber;
		this.dateActive = dateActive;
		this.dateInactive = dateInactive;
		this.active = active;
		this.sicCode = sicCode;
		this.labelColor = labelColor;
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.taxable = taxable;
		this.masterAccountCode = masterAccountCode;
		this.languageCode = languageCode;
		this.commonCustomerCode = commonCustomerCode;
		this.customerType = customerType;
		this.countryCode = countryCode;
		this.currencyCode = currencyCode;
		this.invoiceCurrencyCode = invoiceCurrencyCode;
		this.salesAreaCode = salesAreaCode;
		this.plantDepartmentCode = plantDepartmentCode;
		this.visitAddressLine = visitAddressLine;
		this.internetOrdering = internetOrdering;
		this.ownDebtor = ownDebtor;
		this.invoiceFrequencyCode = invoiceFrequencyCode;
		this.soilCount = soilCount;
		this.defaultBUCode = defaultBUCode;
		this.usesBundles = usesBundles;
		this.paymentMethod = paymentMethod;
		this.statesCode = statesCode;
		this.lostDate = lostDate;
		// The column arrives as a nullable Boolean, and null counts as false. Boolean.TRUE gives
		// true, while Boolean.FALSE and null both give false, with no unboxing
		// NullPointerException.
		this.customGarmentCharge = customGarmentCharge != null && customGarmentCharge.booleanValue();
	}

	/**
	 * Whether a new customer gets a price list of its own for the washes of customer-owned garments: when the washes of
	 * customer-owned garments are charged (setting CHARGEWASHCOGCHG/WEEK).
	 */
	public boolean addCogPrice() throws ServerArchipelException {
		// Reads an application-wide setting and none of this customer's fields, so every customer
		// gets the same answer at a given moment. Nothing is cached: each call asks AppServer
		// again, and any ServerArchipelException from the lookup passes to the caller.
		return AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK");
	}

	public ArrayList getAllCustomerActivities() {
		return allCustomerActivities;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public ArrayList getAllPrepChargePrices() {
		return allPrepChargePrices;
	}

	public ArrayList getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public int getAssociationType() {
		return associationType;
	}

	public Chain getChain() {
		return chain;
	}

	public int getChargeLossForPoolItems() {
		return chargeLossForPoolItems;
	}

	public int getChargeRepairCog() {
		return chargeRepairCog;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public CityCounty getCityTaxAuthority() {
		return cityTaxAuthority;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(int contractUsage) {
		this.contractUsage = contractUsage;
	}

	public Country getCountry() {
		return country;
	}

	public CityCounty getCountyTaxAuthority() {
		return countyTaxAuthority;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public CustomerBudgetProtection getCustomerBudgetProtection() {
		return customerBudgetProtection;
	}

	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public CustomerLockerManagement getCustomerLockerManagement() {
		return customerLockerManagement;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public int getCustomerType() {
		return customerType;
	}

	public Date getDateActive() {
		// Returns the stored java.sql.Date object itself. That class is mutable, so calling
		// setTime on the result shifts this customer's active period.
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public int getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public int getGarmentBatchSorting() {
		return garmentBatchSorting;
	}

	public ArrayList getGarmentDeliveryDays() {
		// Returns the live list that isBilledGarmOnDate and isDeliveredGarmOnDate scan, so adding
		// a DeliveryDay to it changes their answers at once.
		return garmentDeliveryDays;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public Date getInsuranceStartDate() {
		return insuranceStartDate;
	}

	public int getInvWearerBreakdown() {
		return invWearerBreakdown;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public CustomerBillingComment getInvoiceComment() {
		return invoiceComment;
	}

	public Currency getInvoiceCurrency() {
		return invoiceCurrency;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public ArrayList getLinenDeliveryDays() {
		// Returns the live list that the two linen delivery-day checks scan; changes made through
		// it take effect immediately.
		return linenDeliveryDays;
	}

	public int getLinenReduceFactor() {
		return linenReduceFactor;
	}

	public Object getLoadingProgram() {
		return loadingProgram;
	}

	public LostBusiness getLostBusiness() {
		return lostBusiness;
	}

	public Date getLostDate() {
		return lostDate;
	}

	public Address getMailAddress() {
		return mailAddress;
	}

	public Date getMainOrderCutOffDate() {
		return mainOrderCutOffDate;
	}

	public Date getMainOrderExpectedDeliveryDate() {
		return mainOrderExpectedDeliveryDate;
	}

	public PersistentObject getMarketSegment() {
		return marketSegment;
	}

	public Customer getMasterAccount() {
		return masterAccount;
	}

	public int getMinInvoiceAmountToBeReached() {
		return minInvoiceAmountToBeReached;
	}

	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	/** The minimum amount that the invoice must come to: the customer's minimum, the same for each of its invoices. */
	public double getMinimumInvoiceAmount(InvoiceHeader invoiceHeader) {
		// The invoiceHeader argument is never read, so it may be null and the result always equals
		// getMinimumInvoiceAmount().
		return minimumInvoiceAmount;
	}

	public String getName() {
		return name;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public Date getNewCutOffDate() {
		return newCutOffDate;
	}

	public long getNumber() {
		return number;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public Customer getOtherCustomer() {
		return otherCustomer;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setFirstIssueGrade(QualityGrade firstIssueGrade) {
		this.firstIssueGrade = firstIssueGrade;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(int rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public int getReturnLinen() {
		return returnLinen;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public long getSicCodeId() {
		return sicCodeId;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public int getStandardQtyDefinition() {
		return standardQtyDefinition;
	}

	public int getStandardsBasedOn() {
		return standardsBasedOn;
	}

	public void setStandardsBasedOn(int standardsBasedOn) {
		this.standardsBasedOn = standardsBasedOn;
	}

	public CustomerBillingComment getStatementComment() {
		return statementComment;
	}

	public States getStates() {
		return states;
	}

	public long getTransferId() {
		return transferId;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	/**
	 * Returns the stored flag alone; the isActiveAlsoConsidering methods are the ones that take
	 * the dates into account.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether the customer is active on the date: from its active date on, and before its inactive date. */
	public boolean isActiveAlsoConsideringDates(Date date) {
		// Example with dateActive on the 1st and dateInactive on the 10th of a month. The 1st and
		// the 5th give true, the 10th fails the inactive-date part and gives false, and the last
		// day of the month before fails the first comparison. A null dateActive short-circuits to
		// false before compareSQLDates is called.
		return dateActive != null && ABSUtil.compareSQLDates(dateActive, date) <= 0 && isActiveAlsoConsideringInactiveDate(date);
	}

	/** Whether the customer becomes active after the date. */
	public boolean isActiveAlsoConsideringFutureDate(Date date) {
		// For a non-null dateActive this is exactly the opposite of the first test in
		// isActiveAlsoConsideringDates, so the two are never both true. With the active date on
		// the 5th, the 4th gives true here and the 5th gives false. A null dateActive gives false.
		return dateActive != null && ABSUtil.compareSQLDates(dateActive, date) > 0;
	}

	/** Whether the customer has not become inactive by the date (its inactive date, if any, lies after it). */
	public boolean isActiveAlsoConsideringInactiveDate(Date date) {
		// Example with the inactive date on the 10th: the 9th gives true and the 10th gives false,
		// because the inactive day itself no longer counts. A null dateInactive returns true
		// without any comparison.
		return dateInactive == null || ABSUtil.compareSQLDates(dateInactive, date) > 0;
	}

	public boolean isAddedNewGarmentDeliveryDay() {
		return addedNewGarmentDeliveryDay;
	}

	public boolean isAddedNewLinenDeliveryDay() {
		return addedNewLinenDeliveryDay;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public boolean isAllowWearerTotalPrice() {
		return allowWearerTotalPrice;
	}

	/** Whether the date's weekday is one of the garment delivery days on which the customer is billed (type B). */
	public boolean isBilledGarmOnDate(Date date) {
		// Passing true makes only 'B' entries match; a 'D' entry on the same weekday does not make
		// the customer billed.
		return hasDeliveryDay(garmentDeliveryDays, date, true);
	}

	/** Whether the date's weekday is one of the linen delivery days on which the customer is billed (type B). */
	public boolean isBilledLinenOnDate(Date date) {
		return hasDeliveryDay(linenDeliveryDays, date, true);
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public boolean isChargePreCharge() {
		return chargePreCharge;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public boolean isChargeServiceCosts() {
		return chargeServiceCosts;
	}

	public boolean isCodeGarmentsUniquely() {
		return codeGarmentsUniquely;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public boolean isCustomGarmentCharge() {
		return customGarmentCharge;
	}

	public boolean isCustomerBudgetDef() {
		return customerBudgetDef;
	}

	/** Whether the date's weekday is one of the customer's garment delivery days (billed, B, or delivered only, D). */
	public boolean isDeliveredGarmOnDate(Date date) {
		// Passing false lets both 'B' and 'D' entries match, so every billed day is also a
		// delivered day.
		return hasDeliveryDay(garmentDeliveryDays, date, false);
	}

	/** Whether the date's weekday is one of the customer's linen delivery days (billed, B, or delivered only, D). */
	public boolean isDeliveredLinenOnDate(Date date) {
		return hasDeliveryDay(linenDeliveryDays, date, false);
	}

	/**
	 * Shared by the four delivery-day checks, and it returns true at the first entry whose day
	 * number and type both qualify. Entries with any other type character never match, and
	 * duplicate entries change nothing. Example with entries (2, 'D') and (4, 'B'): for a date
	 * whose weekday number is 2, the billed check gives false and the delivered check gives true;
	 * for 4 both give true; for 3 both give false.
	 */
	private static boolean hasDeliveryDay(ArrayList deliveryDays, Date date, boolean billedOnly) {
		if (deliveryDays == null || date == null) {
			// A null list or a null date answers false before getABSDayOfWeek is called.
			return false;
		}
		// The weekday is computed once, in the numbering getABSDayOfWeek uses;
		// DeliveryDay.getDayNumber must use the same numbering for any entry to match.
		int dayNumber = ABSUtil.getABSDayOfWeek(date);
		for (Object element : deliveryDays) {
			// The raw list is cast element by element. An element of another type throws
			// ClassCastException here, and a null element throws NullPointerException at
			// getDayNumber.
			DeliveryDay deliveryDay = (DeliveryDay) element;
			if (deliveryDay.getDayNumber() == dayNumber
					&& (deliveryDay.getDeliveryType() == 'B' || (!billedOnly && deliveryDay.getDeliveryType() == 'D'))) {
				return true;
			}
		}
		return false;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public boolean isDepreciationLossCharge() {
		return depreciationLossCharge;
	}

	public boolean isDirectInvCleanWeights() {
		return directInvCleanWeights;
	}

	public boolean isDirectInvDeliveries() {
		return directInvDeliveries;
	}

	public boolean isDirectInvSalesNotes() {
		return directInvSalesNotes;
	}

	public boolean isDirectInvSoilWeights() {
		return directInvSoilWeights;
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public boolean isMinInvoicePerSplitGroup() {
		return minInvoicePerSplitGroup;
	}

	public boolean isOwnDebtor() {
		return ownDebtor;
	}

	public boolean isOwnMasterAccount() {
		return ownMasterAccount;
	}

	public boolean isRestrictOnMAProducts() {
		return restrictOnMAProducts;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public boolean isSwingSuitDelivery() {
		return swingSuitDelivery;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public boolean isUsesBundles() {
		return usesBundles;
	}

	public boolean isUsesGarmentDispenser() {
		return usesGarmentDispenser;
	}

	public boolean isWearerGarmentsBudget() {
		return wearerGarmentsBudget;
	}

	public boolean isWeeklyMinInvAmount() {
		return weeklyMinInvAmount;
	}

	public void setAllCustomerActivities(ArrayList allCustomerActivities) {
		this.allCustomerActivities = allCustomerActivities;
	}

	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public void setAllPrepChargePrices(ArrayList allPrepChargePrices) {
		this.allPrepChargePrices = allPrepChargePrices;
	}

	public void setAllSpecialCharges(ArrayList allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public void setAssociationType(int associationType) {
		this.associationType = associationType;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public void setCityTaxAuthority(CityCounty cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public void setCountyTaxAuthority(CityCounty countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * Takes a primitive, unlike the grid constructor's Boolean, so null cannot arrive through this
	 * setter.
	 */
	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public void setCustomerBudgetDef(boolean customerBudgetDef) {
		this.customerBudgetDef = customerBudgetDef;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions customerInternetOptions) {
		this.customerInternetOptions = customerInternetOptions;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	/**
	 * Changes what isActiveAlsoConsideringDates and isActiveAlsoConsideringFutureDate return; the
	 * active flag stays as it is.
	 */
	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	/**
	 * Changes what isActiveAlsoConsideringInactiveDate, and through it
	 * isActiveAlsoConsideringDates, return. Passing null removes the end of the active period.
	 */
	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public void setDirectInvCleanWeights(boolean directInvCleanWeights) {
		this.directInvCleanWeights = directInvCleanWeights;
	}

	public void setDirectInvDeliveries(boolean directInvDeliveries) {
		this.directInvDeliveries = directInvDeliveries;
	}

	public void setDirectInvSalesNotes(boolean directInvSalesNotes) {
		this.directInvSalesNotes = directInvSalesNotes;
	}

	public void setDirectInvSoilWeights(boolean directInvSoilWeights) {
		this.directInvSoilWeights = directInvSoilWeights;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	/**
	 * Stored without copying or checking. Each element must be a DeliveryDay for the garment
	 * checks to work, and null makes both of them answer false.
	 */
	public void setGarmentDeliveryDays(ArrayList garmentDeliveryDays) {
		this.garmentDeliveryDays = garmentDeliveryDays;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public void setInsurancePriceType(int insurancePriceType) {
		this.insurancePriceType = insurancePriceType;
	}

	/**
	 * Stores the given comment object as it is; the String overload builds a new one instead.
	 */
	public void setInvoiceComment(CustomerBillingComment invoiceComment) {
		this.invoiceComment = invoiceComment;
	}

	/** The invoice comment's text, as the billing delegate loads it. */
	public void setInvoiceComment(String description) {
		// Replaces any existing comment object with a new one built from getID() at the time of
		// the call, so the customer's id should already be in place.
		this.invoiceComment = new CustomerBillingComment(getID());
		this.invoiceComment.setDescription(description);
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	/**
	 * Stored without copying; the elements must be DeliveryDay objects, and null makes both linen
	 * checks answer false.
	 */
	public void setLinenDeliveryDays(ArrayList linenDeliveryDays) {
		this.linenDeliveryDays = linenDeliveryDays;
	}

	public void setLoadingProgram(Object loadingProgram) {
		this.loadingProgram = loadingProgram;
	}

	public void setLostDate(Date lostDate) {
		this.lostDate = lostDate;
	}

	public void setMarketSegment(PersistentObject marketSegment) {
		this.marketSegment = marketSegment;
	}

	/**
	 * Stores the reference only; masterAccountCode, which comes from the grid constructor, is left
	 * unchanged.
	 */
	public void setMasterAccount(Customer masterAccount) {
		this.masterAccount = masterAccount;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	/**
	 * Both getMinimumInvoiceAmount overloads return this value, and it is not checked for sign.
	 */
	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewCutOffDate(Date newCutOffDate) {
		this.newCutOffDate = newCutOffDate;
	}

	/**
	 * Changes only the customer number, never the persistence id.
	 */
	public void setNumber(long number) {
		this.number = number;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	/**
	 * The code string sicCode keeps its old value; only the id changes.
	 */
	public void setSicCodeId(long sicCodeId) {
		this.sicCodeId = sicCodeId;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public void setStatementComment(CustomerBillingComment statementComment) {
		this.statementComment = statementComment;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	/**
	 * Stores the reference; countryCode from the grid constructor is not updated, so the two can
	 * differ.
	 */
	public void setCountry(Country country) {
		this.country = country;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public void setOwnMasterAccount(boolean ownMasterAccount) {
		this.ownMasterAccount = ownMasterAccount;
	}

	public void setUsesGarmentDispenser(boolean usesGarmentDispenser) {
		this.usesGarmentDispenser = usesGarmentDispenser;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public void setChargeLossForPoolItems(int chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public void setChargePreCharge(boolean chargePreCharge) {
		this.chargePreCharge = chargePreCharge;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public void setChargeServiceCosts(boolean chargeServiceCosts) {
		this.chargeServiceCosts = chargeServiceCosts;
	}

	public void setCodeGarmentsUniquely(boolean codeGarmentsUniquely) {
		this.codeGarmentsUniquely = codeGarmentsUniquely;
	}

	/**
	 * commonCustomerCode from the grid constructor is left as it was.
	 */
	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public void setDaysNoPrepCharge(int daysNoPrepCharge) {
		this.daysNoPrepCharge = daysNoPrepCharge;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public void setDepreciationLossCharge(boolean depreciationLossCharge) {
		this.depreciationLossCharge = depreciationLossCharge;
	}

	public void setDisplayInactive(boolean displayInactive) {
		this.displayInactive = displayInactive;
	}

	public void setFirstDaysGrade(QualityGrade firstDaysGrade) {
		this.firstDaysGrade = firstDaysGrade;
	}

	public void setGarmentBatchSorting(int garmentBatchSorting) {
		this.garmentBatchSorting = garmentBatchSorting;
	}

	public void setInsuranceStartDate(Date insuranceStartDate) {
		this.insuranceStartDate = insuranceStartDate;
	}

	public void setInvWearerBreakdown(int invWearerBreakdown) {
		this.invWearerBreakdown = invWearerBreakdown;
	}

	/**
	 * Kept apart from currency: setting one leaves the other, and the currency codes from the grid
	 * constructor, as they are.
	 */
	public void setInvoiceCurrency(Currency invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	/**
	 * mailAddress, invoiceAddress and visitAddress are separate references. Setting one leaves the
	 * others, and visitAddressLine, unchanged.
	 */
	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setMainOrderCutOffDate(Date mainOrderCutOffDate) {
		this.mainOrderCutOffDate = mainOrderCutOffDate;
	}

	public void setMainOrderExpectedDeliveryDate(Date mainOrderExpectedDeliveryDate) {
		this.mainOrderExpectedDeliveryDate = mainOrderExpectedDeliveryDate;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	/**
	 * Stores the reference as given; no relation to this customer is checked.
	 */
	public void setOtherCustomer(Customer otherCustomer) {
		this.otherCustomer = otherCustomer;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setReturnGarments(int returnGarments) {
		this.returnGarments = returnGarments;
	}

	public void setReturnLinen(int returnLinen) {
		this.returnLinen = returnLinen;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public void setSwingSuitDelivery(boolean swingSuitDelivery) {
		this.swingSuitDelivery = swingSuitDelivery;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public void setWearerGarmentsBudget(boolean wearerGarmentsBudget) {
		this.wearerGarmentsBudget = wearerGarmentsBudget;
	}

	/**
	 * Only stored: the minimum amount that getMinimumInvoiceAmount returns stays
	 * minimumInvoiceAmount whatever this flag is set to.
	 */
	public void setWeeklyMinInvAmount(boolean weeklyMinInvAmount) {
		this.weeklyMinInvAmount = weeklyMinInvAmount;
	}
}
