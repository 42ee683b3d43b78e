/*
 * Holds one product on a customer's product list, with the many settings that decide how it is
 * billed, delivered and replaced, and the prices and discounts found per price type. Most members
 * only store what a loader sets. The logic lies in the checks that read several settings together:
 * getRentType and the shouldInvoice family decide which invoice lines the line yields,
 * isCOGEnabled and isLOGEnabled split wash charging by the chargeWashesOnlyForCOG code, and
 * isActive tests the active date range. The delivery-day checks compare the DeliveryDay entries
 * with the weekday number from ABSUtil.getABSDayOfWeek.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import obvatia.util.ABSUtil;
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
import obvatia.util.ABSUtil;

public class ProductListPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The price and discount of each price type that the invoice run found for the line. */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<Integer, GenericPrice>();
	/**
	 * Keyed by the same price types as currentPrices. A type that has a price need not have a
	 * discount, and a missing key reads as 0 through getCurrentDiscountValue.
	 */
	private HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<Integer, GenericDiscount>();
	/**
	 * The four maps are created with the object and never replaced, so the getters return null for
	 * an unknown price type rather than failing. The lists in allPrices and allDiscounts are the
	 * very objects passed to the setters, not copies, so later changes to such a list show here.
	 */
	private HashMap<Integer, ArrayList> allPrices = new HashMap<Integer, ArrayList>();
	private HashMap<Integer, ArrayList> allDiscounts = new HashMap<Integer, ArrayList>();

	private long EANNumber;
	private long NANNumber;
	private ArrayList allPLPCDistribPointNoBudget;
	private boolean allowModificationsForRent;
	private boolean allowModificationsForSales;
	private int allowReturnToStock;
	private int allowSales;
	private boolean alreadyInvoiced;
	private boolean autoReplAfterLifeTime;
	private boolean autoReplacementDifference;
	private int autoSoil;
	private boolean automaticSales;
	/**
	 * Read by getRentType and shouldInvoice, where the codes 1 to 4 each change which rent and
	 * wash lines are made. Any other code falls through to the defaults there: rent type 1, rent
	 * lines allowed and washes charged.
	 */
	private int billingMethod;
	private boolean bm1FixedWearers;
	private boolean budgetRelevant;
	private int budgetUsage;
	/**
	 * Only read together with billing method 1: it picks rent type 2, and with COG code 3 and the
	 * matching setting it lets washes be charged.
	 */
	private boolean changesPerWeek;
	private int chargeExcess;
	private boolean chargeLossForPool;
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	private boolean chargeRentInactiveSeason;
	private int chargeRentNoReturnPoolAfterWeeks;
	private Object chargeRentNotReturned;
	private boolean chargeResValueNewOnly;
	private int chargeServiceCosts;
	private int chargeServiceCostsFor;
	/**
	 * Code that splits wash charging between LOG and COG. With billing method 4, the code 4 also
	 * marks the line as sold in shouldInvoice. A code outside 0, 1, 3 and 4, for example 2, counts
	 * as LOG only, because isCOGEnabled is false and isLOGEnabled is true for it.
	 */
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
	/**
	 * Kept apart from the customer reference: setCustomer does not update it and setCustomerID
	 * does not touch customer, so the two can disagree.
	 */
	private long customerID;
	private boolean customerRelated;
	/**
	 * A null active date makes isActive false for every date, while a null inactive date leaves
	 * the range open at the end.
	 */
	private Date dateActive;
	private Date dateInactive;
	private Date dateUtilCorrection;
	private int deeDeliveryFrequency;
	private DeliveryScheme deeDeliveryScheme;
	private int delayedEvenExchange;
	private boolean deliverReplaceQty;
	/**
	 * Raw list whose elements deliveryDayNumbers casts to DeliveryDay, so an element of any other
	 * type fails there with ClassCastException. A null list counts as no delivery days in every
	 * day check.
	 */
	private ArrayList deliveryDays;
	private boolean depositStockAllowed;
	private double depositStockChargePercentage;
	private String depositStockLocation;
	private PersistentObject depreciationLossScheme;
	private Object descriptionChargeWashesOnlyForCOG;
	private boolean dummy;
	private EmblemTemplate emblemTemplate;
	private FinishingCode finishingCode;
	private FinishingMethod finishingMethod;
	private int freeQtyFrequency;
	private GainLostReason gainReason;
	private Competitor gainedFrom;
	private int imageCare;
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
	/**
	 * Only read together with billing method 3: usage 3 stops rent lines and usage 2 stops wash
	 * lines in shouldInvoice.
	 */
	private int priceUsage;
	private boolean printRemarkOnInvoice;
	private long processBU_ID;
	private Product product;
	private int qtyFreeOfCharge;
	private int quantityReturned;
	private int raggedItemAction;
	private boolean reactivate;
	private String remark;
	private BusinessUnit rentBusinessUnit;
	/**
	 * Takes precedence over every other rent setting in getRentType.
	 */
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
	private float soilWeight;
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

	/**
	 * The id is handed to PersistentObject. In both constructors the price and discount maps start
	 * empty, so the price getters return null or 0 until the setters run.
	 */
	public ProductListPerCustomer(long id) {
		super(id);
	}

	public ProductListPerCustomer() {
	}

	/** The discounts of the price type (1 wash, 2 rent, 3 replacement, 4 sales), null when none were loaded. */
	public ArrayList getAllDiscounts(int priceType) {
		return allDiscounts.get(priceType);
	}

	public ArrayList getAllPLPCDistribPointNoBudget() {
		return allPLPCDistribPointNoBudget;
	}

	/** The prices of the price type (1 wash, 2 rent, 3 replacement, 4 sales), null when none were loaded. */
	public ArrayList getAllPrices(int priceType) {
		return allPrices.get(priceType);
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

	public int getChargeRentNoReturnPoolAfterWeeks() {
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

	public void setClientFilterStandardProductFm(int clientFilterStandardProductFm) {
		this.clientFilterStandardProductFm = clientFilterStandardProductFm;
	}

	public GenericDiscount getCurrentDiscount(int priceType) {
		// Returns the stored GenericDiscount itself, or null for a price type that was never set
		// or was set to null.
		return currentDiscounts.get(priceType);
	}

	/** The current discount of the price type, 0 without one. */
	public double getCurrentDiscountValue(int priceType) {
		GenericDiscount discount = currentDiscounts.get(priceType);
		// For example, with no discount stored for type 3 the result is 0, and a stored discount
		// of 12.5 gives 12.5. A missing discount and a zero discount both give 0 here;
		// getCurrentDiscount tells them apart.
		return discount == null ? 0 : discount.getDiscount();
	}

	public GenericPrice getCurrentPrice(int priceType) {
		return currentPrices.get(priceType);
	}

	/** The current price of the price type, 0 without one. */
	public double getCurrentPriceValue(int priceType) {
		GenericPrice price = currentPrices.get(priceType);
		// A price type set to null reads as 0, just like one that was never set.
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

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public PersistentObject getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public Object getDescriptionChargeWashesOnlyForCOG() {
		return descriptionChargeWashesOnlyForCOG;
	}

	public long getEANNumber() {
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

	public int getImageCare() {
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

	public BusinessUnit getRentBusinessUnit() {
		return rentBusinessUnit;
	}

	/**
	 * The type of rent whose prices the line is charged at: 4 per delivery frequency, 8 per invoice frequency,
	 * 2 per number of changes a week (billing method 1 with changes per week), 5 under-use (billing method 2,
	 * with the under-use module), else 1 on the circulating inventory.
	 */
	public int getRentType(boolean hasUnderuse) {
		// The checks run in order and the first match wins. A line with both rentPriceFrequency
		// and invoiceFreqRelatedRentPrice set therefore gets 4, never 8.
		if (rentPriceFrequency) {
			return 4;
		}
		if (invoiceFreqRelatedRentPrice) {
			return 8;
		}
		// Changes per week count only with billing method 1. With billing method 2 and
		// changesPerWeek set, the flag is ignored and the result is 5 or 1.
		if (billingMethod == 1 && changesPerWeek) {
			return 2;
		}
		// hasUnderuse matters only with billing method 2. Billing method 2 without it gives 1, and
		// billing method 3 with it still gives 1.
		return billingMethod == 2 && hasUnderuse ? 5 : 1;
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

	public float getSoilWeight() {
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

	/** Whether the line is active on the date: from its active date up to and including its inactive date (none: open). */
	public boolean isActive(Date date) {
		// Both ends are inclusive: a line starting on day S and ending on day E is active on S and
		// on E, but not on the day before S or the day after E. A line without an active date is
		// never active, whatever its inactive date.
		return dateActive != null && ABSUtil.compareSQLDates(date, dateActive) >= 0
				&& (dateInactive == null || ABSUtil.compareSQLDates(date, dateInactive) <= 0);
	}

	public boolean isActive(Object date) {
		// The cast accepts only a java.sql.Date or null; a plain java.util.Date or any other
		// object fails with ClassCastException before the date is compared.
		return isActive((Date) date);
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

	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	/** Whether the date's weekday is one of the line's delivery days on which it is billed (type B). */
	public boolean isBilledOnDate(Date date) {
		// The null check comes first, so a null date gives false without building the day set. For
		// example, with days 1 of type B and 3 of type D, a date on weekday 3 is delivered but not
		// billed, so this check gives false.
		return date != null && deliveryDayNumbers(true).contains(Integer.valueOf(ABSUtil.getABSDayOfWeek(date)));
	}

	/** The day numbers of the line's delivery days, billed ones (B) only or delivered ones too (D), in the order of the week. */
	private TreeSet<Integer> deliveryDayNumbers(boolean billedOnly) {
		// A TreeSet keeps the numbers sorted and unique, so two entries for the same day count
		// once, and first() and last() give the lowest and highest day number.
		TreeSet<Integer> days = new TreeSet<Integer>();
		if (deliveryDays != null) {
			for (Object element : deliveryDays) {
				// The set is rebuilt from deliveryDays on every call, so changes made through
				// setDeliveryDays, or to the list itself, take effect at once.
				DeliveryDay deliveryDay = (DeliveryDay) element;
				// Only the types B and D are read; entries of any other type are left out in both
				// modes.
				if (deliveryDay.getDeliveryType() == 'B' || (!billedOnly && deliveryDay.getDeliveryType() == 'D')) {
					days.add(Integer.valueOf(deliveryDay.getDayNumber()));
				}
			}
		}
		return days;
	}

	public boolean isBm1FixedWearers() {
		return bm1FixedWearers;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	/**
	 * Whether washes are charged per change of garment: the setting is on and the line charges COG
	 * (0 both LOG and COG, 1 only COG, 3 COG the same as LOG).
	 */
	public boolean isCOGEnabled(boolean ssCogEnabled) {
		// The setting is tested first, so with it off the code is not read at all. Code 3 enables
		// COG here and LOG in isLOGEnabled at the same time.
		return ssCogEnabled && (chargeWashesOnlyForCOG == 0 || chargeWashesOnlyForCOG == 1 || chargeWashesOnlyForCOG == 3);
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

	/** Whether the date's weekday is the last of the week on which the line is delivered (billed or not). */
	public boolean isDateLastDeliveryOfWeek(Date date) {
		TreeSet<Integer> days = deliveryDayNumbers(false);
		// The empty check keeps last() from throwing NoSuchElementException when no B or D days
		// exist. For example, days 1 B, 3 D and 5 B give a last day of 5, so only a date whose
		// weekday number is 5 gives true.
		return date != null && !days.isEmpty() && days.last().intValue() == ABSUtil.getABSDayOfWeek(date);
	}

	public boolean isDeliverReplaceQty() {
		return deliverReplaceQty;
	}

	/** Whether the date's weekday is one of the line's delivery days (billed, B, or delivered only, D). */
	public boolean isDeliveredOnDate(Date date) {
		return date != null && deliveryDayNumbers(false).contains(Integer.valueOf(ABSUtil.getABSDayOfWeek(date)));
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public boolean isDummy() {
		return dummy;
	}

	/** Whether the date's weekday is the first of the week on which the line is billed. */
	public boolean isFirstBilledOnDate(Date date) {
		TreeSet<Integer> days = deliveryDayNumbers(true);
		// Only billed days count. With 1 D, 2 B and 4 B the first billed day is 2, so a date on
		// weekday 1 gives false although the line is delivered then. The empty check keeps first()
		// from throwing.
		return date != null && !days.isEmpty() && days.first().intValue() == ABSUtil.getABSDayOfWeek(date);
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	/**
	 * Whether washes are charged per laundered garment: every COG charging but 1 (only COG) and 4
	 * (no service).
	 */
	public boolean isLOGEnabled() {
		// Every code other than 1 and 4 gives true, including 0, 2, 3 and negative values.
		return chargeWashesOnlyForCOG != 1 && chargeWashesOnlyForCOG != 4;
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

	/** Whether the current price of the price type is zero (a product without one has price zero). */
	public boolean isPriceZero(int priceType) {
		// The double is compared with 0 exactly, so a tiny non-zero price left by rounding counts
		// as not zero, while a price type with no entry counts as zero.
		return getCurrentPriceValue(priceType) == 0;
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

	/** Whether the return merchandise option (delayed even exchange) takes a DEE delivery scheme: only option 7 does. */
	public static boolean isReturnMerchandiseForDeeDeliveryScheme(int deliveryScheme) {
		return deliveryScheme == 7;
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

	public void setAllDiscounts(int priceType, ArrayList discounts) {
		// Replaces any list already stored for the price type. Storing null makes getAllDiscounts
		// return null, the same as for a type never set.
		allDiscounts.put(priceType, discounts);
	}

	public void setAllPLPCDistribPointNoBudget(ArrayList allPLPCDistribPointNoBudget) {
		this.allPLPCDistribPointNoBudget = allPLPCDistribPointNoBudget;
	}

	public void setAllPrices(int priceType, ArrayList prices) {
		// Replaces any list already stored for the price type. Storing null reads the same as
		// never setting it.
		allPrices.put(priceType, prices);
	}

	public void setAllowReturnToStock(int allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public void setAlreadyInvoiced(boolean alreadyInvoiced) {
		this.alreadyInvoiced = alreadyInvoiced;
	}

	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public void setAutoReplacementDifference(boolean autoReplacementDifference) {
		this.autoReplacementDifference = autoReplacementDifference;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public void setChargeLossUniquePoolDays(int chargeLossUniquePoolDays) {
		this.chargeLossUniquePoolDays = chargeLossUniquePoolDays;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public void setChargeRentInactiveSeason(boolean chargeRentInactiveSeason) {
		this.chargeRentInactiveSeason = chargeRentInactiveSeason;
	}

	public void setChargeRentNoReturnPoolAfterWeeks(int chargeRentNoReturnPoolAfterWeeks) {
		this.chargeRentNoReturnPoolAfterWeeks = chargeRentNoReturnPoolAfterWeeks;
	}

	public void setChargeRentNotReturned(Object chargeRentNotReturned) {
		this.chargeRentNotReturned = chargeRentNotReturned;
	}

	public void setChargeResValueNewOnly(boolean chargeResValueNewOnly) {
		this.chargeResValueNewOnly = chargeResValueNewOnly;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setCommissionPayable(boolean commissionPayable) {
		this.commissionPayable = commissionPayable;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}

	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		// Overwrites the entry for the price type. A null discount reads as 0 in
		// getCurrentDiscountValue.
		currentDiscounts.put(priceType, discount);
	}

	public void setCurrentPrice(int priceType, GenericPrice price) {
		// Overwrites the entry for the price type. A null price reads as 0 in getCurrentPriceValue
		// and isPriceZero.
		currentPrices.put(priceType, price);
	}

	public void setCustomBundleSize(int customBundleSize) {
		this.customBundleSize = customBundleSize;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public void setCustomerBudegetDef(CustomerBudgetDefinition customerBudegetDef) {
		this.customerBudegetDef = customerBudegetDef;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDeeDeliveryFrequency(int deeDeliveryFrequency) {
		this.deeDeliveryFrequency = deeDeliveryFrequency;
	}

	public void setDeeDeliveryScheme(DeliveryScheme deeDeliveryScheme) {
		this.deeDeliveryScheme = deeDeliveryScheme;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public void setDeliverReplaceQty(boolean deliverReplaceQty) {
		this.deliverReplaceQty = deliverReplaceQty;
	}

	public void setDeliveryDays(ArrayList deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public void setDepositStockChargePercentage(double depositStockChargePercentage) {
		this.depositStockChargePercentage = depositStockChargePercentage;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public void setEANNumber(long EANNumber) {
		this.EANNumber = EANNumber;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public void setGainedFrom(Competitor gainedFrom) {
		this.gainedFrom = gainedFrom;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}

	public void setInvWashBasedOnSoil(boolean invWashBasedOnSoil) {
		this.invWashBasedOnSoil = invWashBasedOnSoil;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public void setInventoryInCirc(int inventoryInCirc) {
		this.inventoryInCirc = inventoryInCirc;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public void setLostTo(Competitor lostTo) {
		this.lostTo = lostTo;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public void setMinFrequency(int minFrequency) {
		this.minFrequency = minFrequency;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public void setMinimumTurnAround(int minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public long getNANNumber() {
		return NANNumber;
	}

	public void setNANNumber(long NANNumber) {
		this.NANNumber = NANNumber;
	}

	public void setNumberWashesSpecialTreatment(int numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}

	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public void setOrderViaWeb(boolean orderViaWeb) {
		this.orderViaWeb = orderViaWeb;
	}

	public void setPercentageAfterDepreciation(int percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection plpcBudgetProtection) {
		this.plpcBudgetProtection = plpcBudgetProtection;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public void setRaggedItemAction(int raggedItemAction) {
		this.raggedItemAction = raggedItemAction;
	}

	public void setReactivate(boolean reactivate) {
		this.reactivate = reactivate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRentBusinessUnit(BusinessUnit rentBusinessUnit) {
		this.rentBusinessUnit = rentBusinessUnit;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public void setResetRvUponReissue(Object resetRvUponReissue) {
		this.resetRvUponReissue = resetRvUponReissue;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public void setShowFOCRentOnInvoice(boolean showFOCRentOnInvoice) {
		this.showFOCRentOnInvoice = showFOCRentOnInvoice;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setSoilWeight(float soilWeight) {
		this.soilWeight = soilWeight;
	}

	public void setSpecificPutUpType(int specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public void setSrcPercentageBilledQty(int srcPercentageBilledQty) {
		this.srcPercentageBilledQty = srcPercentageBilledQty;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public void setSrcPercentageSoilCount(float srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public void setSrcQuantity(int srcQuantity) {
		this.srcQuantity = srcQuantity;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public void setUseChippingRateDEE(int useChippingRateDEE) {
		this.useChippingRateDEE = useChippingRateDEE;
	}

	public void setUseChippingRateExchangeCart(int useChippingRateExchangeCart) {
		this.useChippingRateExchangeCart = useChippingRateExchangeCart;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public void setWearerGarmentsBudgetValue(int wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}

	public void setAllowSales(int allowSales) {
		this.allowSales = allowSales;
	}

	public void setBm1FixedWearers(boolean bm1FixedWearers) {
		this.bm1FixedWearers = bm1FixedWearers;
	}

	public void setChargeExcess(int chargeExcess) {
		this.chargeExcess = chargeExcess;
	}

	public void setChargeServiceCosts(int chargeServiceCosts) {
		this.chargeServiceCosts = chargeServiceCosts;
	}

	public void setChargeServiceCostsFor(int chargeServiceCostsFor) {
		this.chargeServiceCostsFor = chargeServiceCostsFor;
	}

	public void setDateUtilCorrection(Date dateUtilCorrection) {
		this.dateUtilCorrection = dateUtilCorrection;
	}

	public void setDepreciationLossScheme(PersistentObject depreciationLossScheme) {
		this.depreciationLossScheme = depreciationLossScheme;
	}

	public void setMinQuantityToInvoice(int minQuantityToInvoice) {
		this.minQuantityToInvoice = minQuantityToInvoice;
	}

	public void setMinResidualValueAmount(boolean minResidualValueAmount) {
		this.minResidualValueAmount = minResidualValueAmount;
	}

	public void setNotChargeOutstandingLoans(boolean notChargeOutstandingLoans) {
		this.notChargeOutstandingLoans = notChargeOutstandingLoans;
	}

	public void setOnSiteInventoryAdjustmentLines(ArrayList onSiteInventoryAdjustmentLines) {
		this.onSiteInventoryAdjustmentLines = onSiteInventoryAdjustmentLines;
	}

	public void setPrintRemarkOnInvoice(boolean printRemarkOnInvoice) {
		this.printRemarkOnInvoice = printRemarkOnInvoice;
	}

	/**
	 * Whether an invoice line of the type is made from this line, without the modules and settings:
	 * 1 rent (sub type: the customer's garment rent specification, -1 any), 2 wash, 5 sales,
	 * 7 replacement, 8 automatic replacement.
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType) {
		// With every flag false, billing methods 1 and 2 never yield wash lines, because neither
		// COG, the changes-per-week setting, under-use nor heavy soil can apply. Billing method 4
		// never yields rent lines, because related loan billing is off.
		return shouldInvoice(invoiceLineType, invoiceLineSubType, false, false, false, false, false);
	}

	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType, boolean hasUnderUse, boolean ssCogEnabled, boolean ssChargeWashChangesWeek) {
		// Fills in false for related loan billing and heavy soil. Through this overload, billing
		// method 4 therefore gets no rent lines and soil never forces a wash line.
		return shouldInvoice(invoiceLineType, invoiceLineSubType, hasUnderUse, ssCogEnabled, false, false, ssChargeWashChangesWeek);
	}

	/**
	 * Whether an invoice line of the type is made from this line. Sales merchandise (type 3) and
	 * billing method 4 without service (charge washes only for COG 4) are sold, never rented or washed.
	 * Rent: not per product for the garment rent specifications 3 and 5 (charged per wearer), nor for
	 * billing method 3 with price usage 3, nor for billing method 4 (washing only) unless related loans
	 * of merchandise type 1 are billed. Wash: billing method 1 only for changes per week charged as
	 * LOG (3) when the setting asks it, or for COG washes when COG is on; billing method 2 only with
	 * under-use; billing method 3 not with price usage 2; with heavy soil every washed line is taken.
	 * Replacements: rented lines only.
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType, boolean hasUnderUse, boolean ssCogEnabled, boolean hasRelatedLoanBilling, boolean hasHeavySoil, boolean ssChargeWashChangesWeek) {
		// A line without a product counts as merchandise type 0. That type is neither sold
		// merchandise (3) nor the loan type 1 that billing method 4 needs for rent.
		int typeOfMerchandise = product == null ? 0 : product.getTypeOfMerchandise();
		// sold splits every branch below: a sold line yields only sales lines, and an unsold one
		// never does. For example, billing method 4 with COG code 4 is sold even for merchandise
		// type 1.
		boolean sold = typeOfMerchandise == 3 || (billingMethod == 4 && chargeWashesOnlyForCOG == 4);
		switch (invoiceLineType) {
		case 1:
			// The sub type is read only for rent. Sub types 3 and 5 are refused under any billing
			// method, while -1, as passed by shouldInvoiceDirectEU, matches none of the refused
			// values.
			if (sold || invoiceLineSubType == 3 || invoiceLineSubType == 5 || (billingMethod == 3 && priceUsage == 3)) {
				return false;
			}
			// For example, billing method 4 with merchandise type 1 and related loan billing gives
			// true, while the same line with merchandise type 2 gives false. Every other billing
			// method that passes the checks above gives true.
			return billingMethod != 4 || (hasRelatedLoanBilling && typeOfMerchandise == 1);
		case 2:
			if (sold) {
				return false;
			}
			boolean wash;
			switch (billingMethod) {
			case 1:
				// The two parts read different settings. Changes per week with COG code 3 but the
				// changes setting off still gives true when ssCogEnabled is on, because code 3
				// also enables COG.
				wash = (changesPerWeek && chargeWashesOnlyForCOG == 3 && ssChargeWashChangesWeek)
						|| isCOGEnabled(ssCogEnabled);
				break;
			case 2:
				wash = hasUnderUse;
				break;
			case 3:
				// Price usage 3 still allows washes here, although it stops rent lines.
				wash = priceUsage != 2;
				break;
			default:
				// Billing method 4, and any code outside 1 to 3, charges washes; a sold line has
				// already returned false above.
				wash = true;
			}
			// Heavy soil overrides the billing method but not the sold check, so a sold line still
			// gets no wash line.
			return wash || hasHeavySoil;
		case 5:
			return sold;
		case 7:
		case 8:
			// Replacement and automatic replacement follow one rule: billing method 4 lines are
			// excluded even when they are not sold.
			return !sold && billingMethod != 4;
		default:
			// Any other invoice line type, such as 3, 4 or 6, is never made from a product list
			// line.
			return false;
		}
	}

	/**
	 * Whether a daily (direct EU) invoice makes a line of the type from this line: as a periodical one,
	 * except rent whose price follows the invoice frequency, which only a periodical invoice charges.
	 */
	public boolean shouldInvoiceDirectEU(int invoiceLineType) {
		// Tested before shouldInvoice, so such rent is refused whatever the other settings are.
		if (invoiceLineType == 1 && invoiceFreqRelatedRentPrice) {
			return false;
		}
		// Uses the overload with every module and setting off. Rent passes sub type -1, so only
		// the line's own settings decide; other types pass 0, which only the rent branch would
		// read.
		return shouldInvoice(invoiceLineType, invoiceLineType == 1 ? -1 : 0);
	}

}
