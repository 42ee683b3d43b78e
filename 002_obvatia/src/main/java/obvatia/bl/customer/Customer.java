package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.CustomerResidentialSettings;

public class Customer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean addedNewGarmentDeliveryDay;
	private boolean addedNewLinenDeliveryDay;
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
	private PersistentObject cityTaxAuthority;
	private boolean codeGarmentsUniquely;
	private LabelLayout codeLabelLayout;
	private Customer commonCustomer;
	private double contractCoefficient;
	private int contractUsage;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private Country country;
	private PersistentObject countyTaxAuthority;
	private Currency currency;
	private boolean customGarmentCharge;
	private CustomerBillingInfo customerBillingInfo;
	private boolean customerBudgetDef;
	private CustomerBudgetProtection customerBudgetProtection;
	private CustomerInternetOptions customerInternetOptions;
	private Object customerLockerManagement;
	private int customerRelated;
	private CustomerResidentialSettings customerResidentialSettings;
	private int customerType;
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
	private ArrayList garmentDeliveryDays;
	private int garmentInsurance;
	private int garmentRentSpecification;
	private int insurancePriceType;
	private Date insuranceStartDate;
	private boolean internetOrdering;
	private int invWearerBreakdown;
	private Address invoiceAddress;
	private String invoiceComment;
	private Currency invoiceCurrency;
	private InvoiceFrequency invoiceFrequency;
	private String labelColor;
	private Language language;
	private String legacyCustomerNumber;
	private String legalName;
	private ArrayList linenDeliveryDays;
	private int linenReduceFactor;
	private Object loadingProgram;
	private LostBusiness lostBusiness;
	private Date lostDate;
	private Address mailAddress;
	private Date mainOrderCutOffDate;
	private Date mainOrderExpectedDeliveryDate;
	private PersistentObject marketSegment;
	private Customer masterAccount;
	private int masterAccountRelation;
	private int minInvoiceAmountToBeReached;
	private boolean minInvoicePerSplitGroup;
	private double minimumInvoiceAmount;
	private String name;
	private Object nameLabelLayout;
	private Date newCutOffDate;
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
	private Object returnLinen;
	private SalesArea salesArea;
	private String sicCode;
	private long sicCodeId;
	private boolean soilCount;
	private int splitInvoices;
	private boolean splitInvoicesPerActivity;
	private int standardQtyDefinition;
	private int standardsBasedOn;
	private CustomerBillingComment statementComment;
	private ArrayList states;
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

	public Customer(long p0) {
		super(p0);
	}

	public Customer() {
	}

	public boolean addCogPrice() {
		throw new UnsupportedOperationException("Customer.addCogPrice");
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

	public PersistentObject getCityTaxAuthority() {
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

	public Country getCountry() {
		return country;
	}

	public PersistentObject getCountyTaxAuthority() {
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

	public Object getCustomerLockerManagement() {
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

	public String getInvoiceComment() {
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

	public ArrayList getLinenDeliveryDays() {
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

	public double getMinimumInvoiceAmount(InvoiceHeader p0) {
		throw new UnsupportedOperationException("Customer.getMinimumInvoiceAmount");
	}

	public String getName() {
		return name;
	}

	public Object getNameLabelLayout() {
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

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public Object getReturnLinen() {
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

	public CustomerBillingComment getStatementComment() {
		return statementComment;
	}

	public ArrayList getStates() {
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

	public boolean isActive() {
		return active;
	}

	public boolean isActiveAlsoConsideringDates(Date p0) {
		throw new UnsupportedOperationException("Customer.isActiveAlsoConsideringDates");
	}

	public boolean isActiveAlsoConsideringFutureDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isActiveAlsoConsideringFutureDate");
	}

	public boolean isActiveAlsoConsideringInactiveDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isActiveAlsoConsideringInactiveDate");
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

	public boolean isBilledGarmOnDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isBilledGarmOnDate");
	}

	public boolean isBilledLinenOnDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isBilledLinenOnDate");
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

	public boolean isDeliveredGarmOnDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isDeliveredGarmOnDate");
	}

	public boolean isDeliveredLinenOnDate(Date p0) {
		throw new UnsupportedOperationException("Customer.isDeliveredLinenOnDate");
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

	public void setAllCustomerActivities(ArrayList p0) {
		this.allCustomerActivities = p0;
	}

	public void setAllDeliverySchemes(ArrayList p0) {
		this.allDeliverySchemes = p0;
	}

	public void setAllPrepChargePrices(ArrayList p0) {
		this.allPrepChargePrices = p0;
	}

	public void setAllSpecialCharges(ArrayList p0) {
		this.allSpecialCharges = p0;
	}

	public void setChain(Chain p0) {
		this.chain = p0;
	}

	public void setCityTaxAuthority(PersistentObject p0) {
		this.cityTaxAuthority = p0;
	}

	public void setCountyTaxAuthority(PersistentObject p0) {
		this.countyTaxAuthority = p0;
	}

	public void setCurrency(Currency p0) {
		this.currency = p0;
	}

	public void setCustomGarmentCharge(boolean p0) {
		this.customGarmentCharge = p0;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo p0) {
		this.customerBillingInfo = p0;
	}

	public void setCustomerBudgetDef(boolean p0) {
		this.customerBudgetDef = p0;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions p0) {
		this.customerInternetOptions = p0;
	}

	public void setCustomerRelated(int p0) {
		this.customerRelated = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setDebtor(Debtor p0) {
		this.debtor = p0;
	}

	public void setDefaultBU(BusinessUnit p0) {
		this.defaultBU = p0;
	}

	public void setDirectInvCleanWeights(boolean p0) {
		this.directInvCleanWeights = p0;
	}

	public void setDirectInvDeliveries(boolean p0) {
		this.directInvDeliveries = p0;
	}

	public void setDirectInvSalesNotes(boolean p0) {
		this.directInvSalesNotes = p0;
	}

	public void setDirectInvSoilWeights(boolean p0) {
		this.directInvSoilWeights = p0;
	}

	public void setEmblemSpecification(int p0) {
		this.emblemSpecification = p0;
	}

	public void setGarmentDeliveryDays(ArrayList p0) {
		this.garmentDeliveryDays = p0;
	}

	public void setGarmentInsurance(int p0) {
		this.garmentInsurance = p0;
	}

	public void setGarmentRentSpecification(int p0) {
		this.garmentRentSpecification = p0;
	}

	public void setInsurancePriceType(int p0) {
		this.insurancePriceType = p0;
	}

	public void setInvoiceComment(CustomerBillingComment p0) {
		throw new UnsupportedOperationException("Customer.setInvoiceComment");
	}

	public void setInvoiceComment(String p0) {
		this.invoiceComment = p0;
	}

	public void setInvoiceFrequency(InvoiceFrequency p0) {
		this.invoiceFrequency = p0;
	}

	public void setLegacyCustomerNumber(String p0) {
		this.legacyCustomerNumber = p0;
	}

	public void setLegalName(String p0) {
		this.legalName = p0;
	}

	public void setLinenDeliveryDays(ArrayList p0) {
		this.linenDeliveryDays = p0;
	}

	public void setMasterAccount(Customer p0) {
		this.masterAccount = p0;
	}

	public void setMasterAccountRelation(int p0) {
		this.masterAccountRelation = p0;
	}

	public void setMinimumInvoiceAmount(double p0) {
		this.minimumInvoiceAmount = p0;
	}

	public void setName(String p0) {
		this.name = p0;
	}

	public void setNewCutOffDate(Date p0) {
		this.newCutOffDate = p0;
	}

	public void setNumber(long p0) {
		this.number = p0;
	}

	public void setRestrictOnMAProducts(boolean p0) {
		this.restrictOnMAProducts = p0;
	}

	public void setSalesArea(SalesArea p0) {
		this.salesArea = p0;
	}

	public void setSicCode(String p0) {
		this.sicCode = p0;
	}

	public void setSplitInvoices(int p0) {
		this.splitInvoices = p0;
	}

	public void setStatementComment(CustomerBillingComment p0) {
		this.statementComment = p0;
	}

	public void setStates(ArrayList p0) {
		this.states = p0;
	}

	public void setUseMasterAccount(int p0) {
		this.useMasterAccount = p0;
	}

	public void setVisitAddress(Address p0) {
		this.visitAddress = p0;
	}

}
