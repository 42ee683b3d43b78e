package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;

public class ProductListPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The price and discount of each price type that the invoice run found for the line. */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<Integer, GenericPrice>();
	private HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<Integer, GenericDiscount>();

	private Object EANNumber;
	private boolean LOGEnabled;
	private long NANNumber;
	private ArrayList allPLPCDistribPointNoBudget;
	private boolean allowModificationsForRent;
	private boolean allowModificationsForSales;
	private int allowReturnToStock;
	private int allowSales;
	private boolean alreadyInvoiced;
	private Object autoReplAfterLifeTime;
	private boolean autoReplacementDifference;
	private int autoSoil;
	private boolean automaticSales;
	private int billingMethod;
	private boolean bm1FixedWearers;
	private boolean budgetRelevant;
	private int budgetUsage;
	private boolean changesPerWeek;
	private int chargeExcess;
	private boolean chargeLossForPool;
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	private boolean chargeRentInactiveSeason;
	private ArrayList chargeRentNoReturnPoolAfterWeeks;
	private Object chargeRentNotReturned;
	private boolean chargeResValueNewOnly;
	private int chargeServiceCosts;
	private int chargeServiceCostsFor;
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	private boolean cleanCount;
	private int clientFilterStandardProductFm;
	private boolean codeUniquely;
	private boolean commissionPayable;
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	private int customBundleSize;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private CustomerBudgetDefinition customerBudegetDef;
	private long customerID;
	private boolean customerRelated;
	private Date dateActive;
	private Date dateInactive;
	private Date dateUtilCorrection;
	private int deeDeliveryFrequency;
	private DeliveryScheme deeDeliveryScheme;
	private int delayedEvenExchange;
	private boolean deliverReplaceQty;
	private ArrayList deliveryDays;
	private boolean depositStockAllowed;
	private double depositStockChargePercentage;
	private Object depositStockLocation;
	private Object depreciationLossScheme;
	private Object descriptionChargeWashesOnlyForCOG;
	private boolean dummy;
	private EmblemTemplate emblemTemplate;
	private FinishingCode finishingCode;
	private FinishingMethod finishingMethod;
	private int freeQtyFrequency;
	private GainLostReason gainReason;
	private Competitor gainedFrom;
	private String imageCare;
	private boolean invWashBasedOnSoil;
	private int inventoryBillingType;
	private int inventoryInCirc;
	private boolean invoiceFreqRelatedRentPrice;
	private String location;
	private GainLostReason lostReason;
	private Competitor lostTo;
	private int maxWashes;
	private int minFrequency;
	private int minQuantityToInvoice;
	private boolean minResidualValueAmount;
	private int minimumQuantity;
	private int minimumTurnAround;
	private boolean notChargeOutstandingLoans;
	private int numberWashesSpecialTreatment;
	private ArrayList onSiteInventoryAdjustmentLines;
	private boolean onSiteInventoryCount;
	private boolean orderViaWeb;
	private int percentageAfterDepreciation;
	private PLPCBudgetProtection plpcBudgetProtection;
	private int priceUsage;
	private boolean printRemarkOnInvoice;
	private long processBU_ID;
	private Product product;
	private int qtyFreeOfCharge;
	private int quantityReturned;
	private int raggedItemAction;
	private boolean reactivate;
	private String remark;
	private Object rentBusinessUnit;
	private boolean rentPriceFrequency;
	private Object resetRvUponReissue;
	private ResidualValueScheme residualValueScheme;
	private boolean returnStockAllowed;
	private Employee salesEmployee2;
	private Employee salesPerson;
	private SeasonType seasonType;
	private int seasonalRent;
	private boolean showFOCRentOnInvoice;
	private SizeDefinition sizeDefinition;
	private int soilCountMethod;
	private Object soilWeight;
	private int specificPutUpType;
	private int srcChargeRent;
	private int srcFrequency;
	private int srcMethod;
	private int srcPercentageBilledQty;
	private float srcPercentageInventory;
	private float srcPercentageSoilCount;
	private int srcQuantity;
	private boolean straightEvenExchange;
	private boolean uniqueLocation;
	private int useChippingRateDEE;
	private int useChippingRateExchangeCart;
	private WashingProcess washProcess;
	private int wearerGarmentsBudgetValue;

	public ProductListPerCustomer(long p0) {
		super(p0);
	}

	public ProductListPerCustomer() {
	}

	public ArrayList getAllDiscounts(int p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.getAllDiscounts");
	}

	public ArrayList getAllPLPCDistribPointNoBudget() {
		return allPLPCDistribPointNoBudget;
	}

	public ArrayList getAllPrices(int p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.getAllPrices");
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public int getAllowSales() {
		return allowSales;
	}

	public int getAutoSoil() {
		return autoSoil;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	public int getChargeExcess() {
		return chargeExcess;
	}

	public ArrayList getChargeRentNoReturnPoolAfterWeeks() {
		return chargeRentNoReturnPoolAfterWeeks;
	}

	public int getChargeServiceCosts() {
		return chargeServiceCosts;
	}

	public int getChargeServiceCostsFor() {
		return chargeServiceCostsFor;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public int getClientFilterStandardProductFm() {
		return clientFilterStandardProductFm;
	}

	public GenericDiscount getCurrentDiscount(int priceType) {
		return currentDiscounts.get(priceType);
	}

	/** The current discount of the price type, 0 without one. */
	public double getCurrentDiscountValue(int priceType) {
		GenericDiscount discount = currentDiscounts.get(priceType);
		return discount == null ? 0 : discount.getDiscount();
	}

	public GenericPrice getCurrentPrice(int priceType) {
		return currentPrices.get(priceType);
	}

	/** The current price of the price type, 0 without one. */
	public double getCurrentPriceValue(int priceType) {
		GenericPrice price = currentPrices.get(priceType);
		return price == null ? 0 : price.getPrice();
	}

	public int getCustomBundleSize() {
		return customBundleSize;
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public Customer getCustomer() {
		return customer;
	}

	public CustomerBudgetDefinition getCustomerBudegetDef() {
		return customerBudegetDef;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public Date getDateUtilCorrection() {
		return dateUtilCorrection;
	}

	public DeliveryScheme getDeeDeliveryScheme() {
		return deeDeliveryScheme;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public ArrayList getDeliveryDays() {
		return deliveryDays;
	}

	public double getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public Object getDepositStockLocation() {
		return depositStockLocation;
	}

	public Object getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public Object getDescriptionChargeWashesOnlyForCOG() {
		return descriptionChargeWashesOnlyForCOG;
	}

	public Object getEANNumber() {
		return EANNumber;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public Competitor getGainedFrom() {
		return gainedFrom;
	}

	public String getImageCare() {
		return imageCare;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public int getInventoryInCirc() {
		return inventoryInCirc;
	}

	public String getLocation() {
		return location;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public Competitor getLostTo() {
		return lostTo;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public int getMinFrequency() {
		return minFrequency;
	}

	public int getMinQuantityToInvoice() {
		return minQuantityToInvoice;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public int getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}

	public ArrayList getOnSiteInventoryAdjustmentLines() {
		return onSiteInventoryAdjustmentLines;
	}

	public int getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public PLPCBudgetProtection getPlpcBudgetProtection() {
		return plpcBudgetProtection;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public Product getProduct() {
		return product;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public String getRemark() {
		return remark;
	}

	public Object getRentBusinessUnit() {
		return rentBusinessUnit;
	}

	public int getRentType(boolean p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.getRentType");
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public Object getSoilWeight() {
		return soilWeight;
	}

	public int getSpecificPutUpType() {
		return specificPutUpType;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public int getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public float getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public int getSrcQuantity() {
		return srcQuantity;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public int getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public boolean isActive(Date p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isActive");
	}

	public boolean isActive(Object p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isActive");
	}

	public boolean isAllowModificationsForRent() {
		return allowModificationsForRent;
	}

	public boolean isAllowModificationsForSales() {
		return allowModificationsForSales;
	}

	public boolean isAlreadyInvoiced() {
		return alreadyInvoiced;
	}

	public Object isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public boolean isBilledOnDate(Date p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isBilledOnDate");
	}

	public boolean isBm1FixedWearers() {
		return bm1FixedWearers;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public boolean isCOGEnabled(boolean p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isCOGEnabled");
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public boolean isChargeRentInactiveSeason() {
		return chargeRentInactiveSeason;
	}

	public boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}

	public boolean isCleanCount() {
		return cleanCount;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public boolean isDateLastDeliveryOfWeek(Date p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isDateLastDeliveryOfWeek");
	}

	public boolean isDeliverReplaceQty() {
		return deliverReplaceQty;
	}

	public boolean isDeliveredOnDate(Date p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isDeliveredOnDate");
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public boolean isDummy() {
		return dummy;
	}

	public boolean isFirstBilledOnDate(Date p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isFirstBilledOnDate");
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public boolean isLOGEnabled() {
		return LOGEnabled;
	}

	public boolean isMinResidualValueAmount() {
		return minResidualValueAmount;
	}

	public boolean isNotChargeOutstandingLoans() {
		return notChargeOutstandingLoans;
	}

	public boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}

	public boolean isPriceZero(int p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isPriceZero");
	}

	public boolean isPrintRemarkOnInvoice() {
		return printRemarkOnInvoice;
	}

	public boolean isReactivate() {
		return reactivate;
	}

	public boolean isRentPriceFrequency() {
		return rentPriceFrequency;
	}

	public static boolean isReturnMerchandiseForDeeDeliveryScheme(int p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.isReturnMerchandiseForDeeDeliveryScheme");
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public boolean isUniqueLocation() {
		return uniqueLocation;
	}

	public void setAllDiscounts(int p0, ArrayList p1) {
		throw new UnsupportedOperationException("ProductListPerCustomer.setAllDiscounts");
	}

	public void setAllPLPCDistribPointNoBudget(ArrayList p0) {
		this.allPLPCDistribPointNoBudget = p0;
	}

	public void setAllPrices(int p0, ArrayList p1) {
		throw new UnsupportedOperationException("ProductListPerCustomer.setAllPrices");
	}

	public void setAllowReturnToStock(int p0) {
		this.allowReturnToStock = p0;
	}

	public void setAlreadyInvoiced(boolean p0) {
		this.alreadyInvoiced = p0;
	}

	public void setAutoReplAfterLifeTime(Object p0) {
		this.autoReplAfterLifeTime = p0;
	}

	public void setAutoReplacementDifference(boolean p0) {
		this.autoReplacementDifference = p0;
	}

	public void setAutomaticSales(boolean p0) {
		this.automaticSales = p0;
	}

	public void setBillingMethod(int p0) {
		this.billingMethod = p0;
	}

	public void setBudgetRelevant(boolean p0) {
		this.budgetRelevant = p0;
	}

	public void setChangesPerWeek(boolean p0) {
		this.changesPerWeek = p0;
	}

	public void setChargeLossForPool(boolean p0) {
		this.chargeLossForPool = p0;
	}

	public void setChargeLossUniquePoolDays(int p0) {
		this.chargeLossUniquePoolDays = p0;
	}

	public void setChargeOverUse(boolean p0) {
		this.chargeOverUse = p0;
	}

	public void setChargeRentInactiveSeason(boolean p0) {
		this.chargeRentInactiveSeason = p0;
	}

	public void setChargeRentNoReturnPoolAfterWeeks(ArrayList p0) {
		this.chargeRentNoReturnPoolAfterWeeks = p0;
	}

	public void setChargeRentNotReturned(Object p0) {
		this.chargeRentNotReturned = p0;
	}

	public void setChargeResValueNewOnly(boolean p0) {
		this.chargeResValueNewOnly = p0;
	}

	public void setChargeWashesOnlyForCOG(int p0) {
		this.chargeWashesOnlyForCOG = p0;
	}

	public void setChargeWashesPack(int p0) {
		this.chargeWashesPack = p0;
	}

	public void setCleanCount(boolean p0) {
		this.cleanCount = p0;
	}

	public void setCodeUniquely(boolean p0) {
		this.codeUniquely = p0;
	}

	public void setCommissionPayable(boolean p0) {
		this.commissionPayable = p0;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder p0) {
		this.contractPurchaseOrder = p0;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine p0) {
		this.contractPurchaseOrderLine = p0;
	}

	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		currentDiscounts.put(priceType, discount);
	}

	public void setCurrentPrice(int priceType, GenericPrice price) {
		currentPrices.put(priceType, price);
	}

	public void setCustomBundleSize(int p0) {
		this.customBundleSize = p0;
	}

	public void setCustomCode(String p0) {
		this.customCode = p0;
	}

	public void setCustomDescription(String p0) {
		this.customDescription = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setCustomerID(long p0) {
		this.customerID = p0;
	}

	public void setCustomerRelated(boolean p0) {
		this.customerRelated = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setDeeDeliveryFrequency(int p0) {
		this.deeDeliveryFrequency = p0;
	}

	public void setDeeDeliveryScheme(DeliveryScheme p0) {
		this.deeDeliveryScheme = p0;
	}

	public void setDelayedEvenExchange(int p0) {
		this.delayedEvenExchange = p0;
	}

	public void setDeliverReplaceQty(boolean p0) {
		this.deliverReplaceQty = p0;
	}

	public void setDeliveryDays(ArrayList p0) {
		this.deliveryDays = p0;
	}

	public void setDepositStockAllowed(boolean p0) {
		this.depositStockAllowed = p0;
	}

	public void setDepositStockChargePercentage(double p0) {
		this.depositStockChargePercentage = p0;
	}

	public void setDepositStockLocation(Object p0) {
		this.depositStockLocation = p0;
	}

	public void setDummy(boolean p0) {
		this.dummy = p0;
	}

	public void setEANNumber(Object p0) {
		this.EANNumber = p0;
	}

	public void setEmblemTemplate(EmblemTemplate p0) {
		this.emblemTemplate = p0;
	}

	public void setFinishingCode(FinishingCode p0) {
		this.finishingCode = p0;
	}

	public void setFinishingMethod(FinishingMethod p0) {
		this.finishingMethod = p0;
	}

	public void setFreeQtyFrequency(int p0) {
		this.freeQtyFrequency = p0;
	}

	public void setGainReason(GainLostReason p0) {
		this.gainReason = p0;
	}

	public void setGainedFrom(Competitor p0) {
		this.gainedFrom = p0;
	}

	public void setImageCare(String p0) {
		this.imageCare = p0;
	}

	public void setInvWashBasedOnSoil(boolean p0) {
		this.invWashBasedOnSoil = p0;
	}

	public void setInventoryBillingType(int p0) {
		this.inventoryBillingType = p0;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean p0) {
		this.invoiceFreqRelatedRentPrice = p0;
	}

	public void setLocation(String p0) {
		this.location = p0;
	}

	public void setLostReason(GainLostReason p0) {
		this.lostReason = p0;
	}

	public void setLostTo(Competitor p0) {
		this.lostTo = p0;
	}

	public void setMaxWashes(int p0) {
		this.maxWashes = p0;
	}

	public void setMinFrequency(int p0) {
		this.minFrequency = p0;
	}

	public void setMinimumQuantity(int p0) {
		this.minimumQuantity = p0;
	}

	public void setMinimumTurnAround(int p0) {
		this.minimumTurnAround = p0;
	}

	public void setNANNumber(long p0) {
		this.NANNumber = p0;
	}

	public void setNumberWashesSpecialTreatment(int p0) {
		this.numberWashesSpecialTreatment = p0;
	}

	public void setOnSiteInventoryCount(boolean p0) {
		this.onSiteInventoryCount = p0;
	}

	public void setOrderViaWeb(boolean p0) {
		this.orderViaWeb = p0;
	}

	public void setPercentageAfterDepreciation(int p0) {
		this.percentageAfterDepreciation = p0;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection p0) {
		this.plpcBudgetProtection = p0;
	}

	public void setPriceUsage(int p0) {
		this.priceUsage = p0;
	}

	public void setProcessBU_ID(long p0) {
		this.processBU_ID = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setQtyFreeOfCharge(int p0) {
		this.qtyFreeOfCharge = p0;
	}

	public void setQuantityReturned(int p0) {
		this.quantityReturned = p0;
	}

	public void setRaggedItemAction(int p0) {
		this.raggedItemAction = p0;
	}

	public void setReactivate(boolean p0) {
		this.reactivate = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setRentBusinessUnit(BusinessUnit p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.setRentBusinessUnit");
	}

	public void setRentBusinessUnit(Object p0) {
		this.rentBusinessUnit = p0;
	}

	public void setRentPriceFrequency(boolean p0) {
		this.rentPriceFrequency = p0;
	}

	public void setResetRvUponReissue(Object p0) {
		this.resetRvUponReissue = p0;
	}

	public void setResidualValueScheme(ResidualValueScheme p0) {
		this.residualValueScheme = p0;
	}

	public void setReturnStockAllowed(boolean p0) {
		this.returnStockAllowed = p0;
	}

	public void setSalesEmployee2(Employee p0) {
		this.salesEmployee2 = p0;
	}

	public void setSalesPerson(Employee p0) {
		this.salesPerson = p0;
	}

	public void setSeasonType(SeasonType p0) {
		this.seasonType = p0;
	}

	public void setSeasonalRent(int p0) {
		this.seasonalRent = p0;
	}

	public void setShowFOCRentOnInvoice(boolean p0) {
		this.showFOCRentOnInvoice = p0;
	}

	public void setSizeDefinition(SizeDefinition p0) {
		this.sizeDefinition = p0;
	}

	public void setSoilCountMethod(int p0) {
		this.soilCountMethod = p0;
	}

	public void setSoilWeight(Object p0) {
		this.soilWeight = p0;
	}

	public void setSpecificPutUpType(int p0) {
		this.specificPutUpType = p0;
	}

	public void setSrcChargeRent(int p0) {
		this.srcChargeRent = p0;
	}

	public void setSrcFrequency(int p0) {
		this.srcFrequency = p0;
	}

	public void setSrcMethod(int p0) {
		this.srcMethod = p0;
	}

	public void setSrcPercentageBilledQty(int p0) {
		this.srcPercentageBilledQty = p0;
	}

	public void setSrcPercentageInventory(float p0) {
		this.srcPercentageInventory = p0;
	}

	public void setSrcPercentageSoilCount(float p0) {
		this.srcPercentageSoilCount = p0;
	}

	public void setSrcQuantity(int p0) {
		this.srcQuantity = p0;
	}

	public void setStraightEvenExchange(boolean p0) {
		this.straightEvenExchange = p0;
	}

	public void setUseChippingRateDEE(int p0) {
		this.useChippingRateDEE = p0;
	}

	public void setUseChippingRateExchangeCart(int p0) {
		this.useChippingRateExchangeCart = p0;
	}

	public void setWashProcess(WashingProcess p0) {
		this.washProcess = p0;
	}

	public void setWearerGarmentsBudgetValue(int p0) {
		this.wearerGarmentsBudgetValue = p0;
	}

	public boolean shouldInvoice(int p0, int p1) {
		throw new UnsupportedOperationException("ProductListPerCustomer.shouldInvoice");
	}

	public boolean shouldInvoice(int p0, int p1, boolean p2, boolean p3, boolean p4) {
		throw new UnsupportedOperationException("ProductListPerCustomer.shouldInvoice");
	}

	public boolean shouldInvoice(int p0, int p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("ProductListPerCustomer.shouldInvoice");
	}

	public boolean shouldInvoiceDirectEU(int p0) {
		throw new UnsupportedOperationException("ProductListPerCustomer.shouldInvoiceDirectEU");
	}

}
