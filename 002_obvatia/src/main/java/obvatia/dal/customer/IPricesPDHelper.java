package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Contract for looking up, saving and deleting customer, general, wash, rent, sales, replacement,
 * repair, emblem, weight and special charge prices and discounts. Every operation that reaches the
 * data store declares ServerArchipelException, so callers must handle a failed lookup or write
 * separately from a lookup that finds nothing.
 */
public interface IPricesPDHelper
{
  /**
   * Result code for a lookup that found a price. Keep it distinct from NO_PRICE_FOUND, because
   * callers compare int results against these two constants.
   */
  final public static int PRICE_FOUND = 2;
  /**
   * Result code for a lookup that found no price. Its value must stay different from PRICE_FOUND.
   */
  final public static int NO_PRICE_FOUND = 1;

  /**
   * Returns the price lists active for the customer on the given date, filtered by priceType. The
   * restrictToEmployment flag narrows the result further.
   */
  public ArrayList getAllActivePriceLists(Customer customer,int priceType,Date date, boolean restrictToEmployment) throws ServerArchipelException;

  /**
   * Finds one price of the given type for the owning object on the date. Overloads without
   * checkFinalClosing leave that check to the implementation's default, so they may answer
   * differently from the explicit variant.
   */
  public GenericPrice findPrice(int priceType, PersistentObject obj, Date date)
      throws ServerArchipelException;

  /**
   * Same as findPrice, but the volume argument also takes part in choosing the price.
   */
  public GenericPrice findPriceWithVolume(int priceType, PersistentObject owner, Date date, int volume)
      throws ServerArchipelException;

  /**
   * The checkFinalClosing flag decides whether final closing is taken into account when a price is
   * chosen for the date.
   */
  public GenericPrice findPrice(int priceType,PersistentObject obj, Date date, boolean checkFinalClosing)
      throws ServerArchipelException;
  /**
   * The given price lists are searched in their order. The date here is the upper bound, toDate,
   * of the validity window.
   */
  public GenericPrice findPrice(int priceType,  ArrayList priceLists, PersistentObject obj, Date toDate ) throws
      ServerArchipelException;

  public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject obj, Date toDate ,
                                boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * Returns every price valid between fromDate and toDate rather than a single one. Callers must
   * expect zero, one or many entries.
   */
  public ArrayList findAllPrices(int priceType, ArrayList priceLists, PersistentObject obj, Date fromDate, Date toDate,
                                 boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * Looks for a price that becomes valid after fromDate, up to toDate. The perPl flag makes the
   * search work per price list.
   */
  public GenericPrice findFuturePrice(int priceType,  ArrayList priceLists, PersistentObject obj, Date toDate, boolean perPl, Date fromDate)  throws ServerArchipelException;

  /**
   * Unlike the single-date findPrice overloads, this returns a list covering the range from
   * fromDate to toDate.
   */
  public ArrayList findPrice(int priceType, ArrayList priceLists, PersistentObject obj, Date fromDate, Date toDate)
                             throws ServerArchipelException;

  /**
   * Looks up the repair price for a repair type and customer on the date: the customer's own one,
   * else that of the given price lists.
   */
  public GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repair, Customer customer, Date date)
      throws ServerArchipelException;

  /**
   * Discount counterparts of findPrice. Each one returns a GenericDiscount for the discount type,
   * owner and date.
   */
  public GenericDiscount findDiscount(int discountType, PersistentObject obj, Date date)
      throws ServerArchipelException;

  public GenericDiscount findDiscount(int discountType, ArrayList discountLists, PersistentObject obj, Date date)
      throws ServerArchipelException;

  public GenericDiscount findDiscount(int discountType, ArrayList discountLists, PersistentObject obj, Date date, boolean checkFinalClosing)
      throws ServerArchipelException;

  /**
   * Finds a rent price from its type of rent and number of changes per week. Customer, product,
   * size and finishing method are passed as long identifiers, not as objects.
   */
  public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID,
                                                  long productID, long sizeDefinitionID,
                                                  long finishingMethodID, Date date)
                                                  throws ServerArchipelException;

  public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID,
                                                  long productID, long sizeDefinitionID,
                                                  long finishingMethodID, Date date, boolean checkFinalClosing) throws ServerArchipelException;



   /**
    * Future-price variant. It searches for a rent price that becomes valid after fromDate, given
    * the same keys.
    */
   public GenericRentPrice findChangesPerWeekFuturePrice(int typeOfRent, int changesPerWeek, long customerID,
                                                         long productID, long sizeDefinitionID,
                                                         long finishingMethodID, Date toDate, ArrayList priceLists, Date fromDate)
                                                         throws ServerArchipelException;

  /**
   * Returns changes-per-week prices for each product list per customer in plpcList, valid up to
   * toDate.
   */
  public ArrayList findChangesPerWeekPrices(ArrayList plpcList, ProductListPerCustomer productListPerCustomer, Date toDate)
      throws ServerArchipelException;

  public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date)
      throws ServerArchipelException;

  public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date,
                                            boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * The loadCustomerFreqAlways flag decides whether the customer frequency is loaded in every
   * case, independent of whether a price was found.
   */
  public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date,
                                            boolean checkFinalClosing, boolean loadCustomerFreqAlways)
                                            throws ServerArchipelException;

  /**
   * Find all customer changes per week prices for all customer changes per week products of the customer
   * considering all the rent prices.
   * @param productListPerCustomer PLPC for which we count all customer changes per week products
   * @return prices
   * @throws ServerArchipelException
   */
  public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;

  /*
   *  This method returns the customer changes per week price which is valid for the current date and having
   *  other fixed parameters.
   */
  public double findCustomerProductPrice(long customer, long product, Date fromDate)
      throws ServerArchipelException;

  /**
   * Range variant. It returns every matching rent price between fromDate and toDate, not a single
   * one.
   */
  public ArrayList findChangesPerWeekPrice(int typeOfRent, int changesPerWeek,
                                           long customerID, long productID, long sizeDefinitionID,
                                           long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException;

  public ArrayList findChangesPerWeekPrice(int typeOfRent, int changesPerWeek,
                                           long customerID, long productID, long sizeDefinitionID,
                                           long finishingMethodID, Date fromDate, Date toDate, boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * With findBestFit the nearest number of changes that has a price is taken; setPricePerChange
   * tells whether prices are set per change.
   */
  public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID,
      long productID, long sizeDefinitionID, long finishingMethodID, Date date,
      boolean findBestFit, boolean setPricePerChange) throws ServerArchipelException;

  /**
   * The fromWearerInventory flag tells that the price is looked up for a wearer's inventory.
   */
  public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID,
      long productID, long sizeDefinitionID, long finishingMethodID, Date date,
      boolean findBestFit, boolean setPricePerChange, boolean fromWearerInventory) throws ServerArchipelException;

  public ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer productListPerCustomer, Date date)
      throws ServerArchipelException;

  public ArrayList findWashPrices(ProductListPerCustomer productListPerCustomer, Date date)
      throws ServerArchipelException;

  /**
   * Returns the customer's specific price list priorities valid on the date, in a Hashtable.
   */
  public Hashtable getSpecificPriceListPriorities(long customer, Date date) throws ServerArchipelException;

  public Hashtable getSpecificDiscountListPriorities(long customer, Date date) throws ServerArchipelException;

  /**
   * Saves every price in prices for the owner under the given price type. Element types must extend
   * GenericPrice.
   */
  public <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject obj, ArrayList<T> prices)
                                    throws ServerArchipelException;

  public ArrayList getAllCustomerPrices(int priceType, PersistentObject obj)throws ServerArchipelException;

  public void saveAllCustomerDiscounts(int discountType, PersistentObject obj, ArrayList discounts)
                                      throws ServerArchipelException;

  public ArrayList getAllCustomerDiscounts(int discountType, PersistentObject obj)
       throws ServerArchipelException;

  public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject obj, int priceComponent)
        throws ServerArchipelException;

  public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException;

  public void deleteCustomerDiscount(int discountType, GenericDiscount discount) throws ServerArchipelException;

  /**
   * Returns the specific price list priority of the customer for the flag and date.
   */
  public int getSpecificPriceListPriority(long customer, int flag, Date date) throws ServerArchipelException;

  /**
   * The priceListIds argument is passed as a single String, not as a collection.
   */
  public int getSpecificPriceListPriority(long customerId, int type, Date date, String priceListIds)
      throws ServerArchipelException;

  /**
   * Updates the customers' prices at their anniversary date; the given plant process runs it.
   */
  public void priceUpdateAtAnniversaryDate(PersistentObject plantProcess) throws ServerArchipelException;

  /**
   * The customer's own wash price of the price type: with before, the one that started last on or
   * before toDate; with after, the first one that starts after it; else the one that starts last.
   */
  public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice,boolean before, boolean after, int priceType)	throws ServerArchipelException;

  public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, boolean before, boolean after)   throws ServerArchipelException;

  /**
   * With tillDate, the customer's own rent price that started last on or before the date, else the
   * one that starts last; before and after choose between those two in the price update run.
   */
  public GenericRentPrice findCustomerCWPrice(int typeOfRent, int changesPerWeek, long customerID,
                                              long productID, long sizeDefinitionID,
                                              long finishingMethodID, Date date,
                                              boolean tillDate,boolean before,boolean after)throws ServerArchipelException;

  /**
   * Wash price lookup by customer, product, size, finishing method and product list per customer
   * ids. The overload with calculateWithPrivatePrice also decides whether private prices are used.
   */
  public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long productListPerCustomerID) throws ServerArchipelException;

  public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean calculateWithPrivatePrice, long productListPerCustomerID) throws ServerArchipelException;

  public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, Date toDate, boolean replacement, boolean before, boolean after) throws ServerArchipelException;

  public GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean tillDate) throws ServerArchipelException;

  public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblemTemplateLine,Date fromDate, boolean tillDate)throws ServerArchipelException;

  /**
   * With tillDate, the price list's weight price that started last on or before the date; else the
   * one that starts last.
   */
  public PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceList,WeighingCategoryPerCustomer weighingCatagory,Date date,boolean isSellingPrice,boolean tillDate) throws ServerArchipelException;

  public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighingCategory,Date date,boolean isSellingPrice, boolean tillDate) throws ServerArchipelException;

  public PersistentObject findWearerPrice(WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date fromDate, boolean tillDate) throws ServerArchipelException;


   /**
    * Selects products for a general price list update. Each all* flag widens one filter instead of
    * using its From/To range. With applyCurrency only the price lists of the currency currencyID
    * are taken.
    */
   public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode,
                                                String toPriceIndexCode,
                                                boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups,
                                                boolean allProducts,
                                                boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories,
                                                boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode,
                                                String fromProductCode,
                                                String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode,
                                                String toFinishingMethodCode,
                                                String fromWeighingCategoryCode, String toWeighingCategoryCode,
                                                long fromChanges, long toChanges, long fromFrequency,
                                                long toFrequency, String fromRepairTypeCode,
                                                String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency,
                                                long currencyID,
                                                boolean allChains, String fromChainCode, String toChainCode, Date startDate,
                                                Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
                                       throws ServerArchipelException;

   /**
    * Loads into price the list's latest price of the product combination and returns 0 when one is
    * found, 1 when not. This overload also takes a budget protection price component.
    */
   public int getLastPriceForUpdateGPL(long generalPriceListID, long productID,
                                           long sizeDefinitionID, long finishingMethodID, boolean showWarnings, GenericPrice price,
                                              int priceType,
                                              int priceUpdateListType, boolean applyCurrency, long currencyID, Date date,  int priceComponent)throws ServerArchipelException;

  public int getLastPriceForUpdateGPL(long generalPriceListID, long productID,
                                              long sizeDefinitionID, long finishingMethodID, boolean showWarnings, GenericPrice price,
                                              int priceType,
                                              int priceUpdateListType, boolean applyCurrency, long currencyID, Date date)
                                       throws ServerArchipelException;

   /**
    * Selects customers for a price update. Each all* flag replaces its matching filter, and
    * applyCurrency with currencyID limits them to the customers of that currency.
    */
   public ArrayList getCustomersForPriceUpdate(
       long businessUnitID, boolean allMarketSegments,
       String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains, String fromChainCode,
       String toChainCode, boolean allCustomers,
       long minCustomerNumber, long maxCustomerNumber, boolean applyCurrency, long currencyID ,
       Date startDate, boolean updateMoreCustomerPriceListType,
       boolean allPriceIndexCodes, String priceIndexCode,
       int priceType)
       throws ServerArchipelException;

     /**
      * Selects products of one customer's product list for a price update. Lines active on
      * startDate are taken, all lines with includeInactive.
      */
     public ArrayList getProductsForPriceUpdatePLPC(
       long customerId, int priceType,
       int priceUpdateListType, boolean allProductGroups,
       boolean allProducts,
       boolean allSizes,
       boolean allFinishingMethods, boolean allWeighingCategories,
       boolean allRepairTypes, boolean allSpecialCharges,
       boolean allWearerFunctions,
       String fromProductGroupCode,
       String toProductGroupCode,
       String fromProductCode,
       String toProductCode,
       String fromSizeCode,
       String toSizeCode,
       String fromFinishingMethodCode,
       String toFinishingMethodCode,
       String fromWeighingCategoryCode,
       String toWeighingCategoryCode,
       long fromChanges,
       long toChanges,
       long fromFrequency,
       long toFrequency,
       String fromRepairTypeCode,
       String toRepairTypeCode,
       String fromSpecialChargeCode,
       String toSpecialChargeCode,
       String fromWearerFunctionCode,
       String toWearerFunctionCode,
       Date startDate,
       boolean includeInactive,
       Date undoPriceUpdateDate, boolean allBudgetProtectionComponents,
       int fromBudgetProtectionComponent,
       int toBudgetProtectionComponent)
       throws ServerArchipelException;


  /**
   * Counts the prices whose validity falls outside the lifespan of the product list per customer.
   */
  public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer productListPerCustomer, boolean rentPrices) throws ServerArchipelException;

  public boolean isWashCOGPriceDefined() throws ServerArchipelException;

  public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException;

  public ArrayList getAllSizesWithCOGPrice(long product) throws ServerArchipelException;

  public ArrayList getAllFinMethodsWithCOGPrice(long product,long size) throws ServerArchipelException;

  /**
   * Sets implementation state that the COG price lookups depend on, so set it before calling them.
   */
  public void setWashCOGPriceSeparate(boolean washCOGPriceSeparate);

  /**
   * Returns the days between fromDate and toDate on which the customer's active price lists
   * change.
   */
  public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date fromDate, Date toDate, boolean priceLists)
      throws ServerArchipelException;

  /**
   * Frequency-related price lookup over a date range. With findPrices the rent prices of the given
   * price lists, else the rent discounts of the given discount lists.
   */
  public ArrayList findInvFreqRelatedPrice(ArrayList priceLists, ProductListPerCustomer productListPerCustomer, Date fromDate, Date toDate, int invoiceFrequencyNumber ,  boolean isNOFoundCompared, boolean findPrices, boolean isActive, boolean isPrivate, Date registrationDate)
    throws ServerArchipelException;

  public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean before, boolean after)
           throws ServerArchipelException;

  public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean hasImageCare)
  throws ServerArchipelException;

  public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date date)
                                           throws ServerArchipelException;

  public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date toDate, boolean recursivelyCheckPrivate, boolean checkFinalClosing) throws ServerArchipelException;

  public ArrayList findCustomerPrice(int priceType, PersistentObject ownerObject, Date fromDate, boolean recursivelyCheckPrivate ,Date toDate) throws ServerArchipelException;

  public GenericDiscount findCustomerDiscount(int discountType, PersistentObject obj, Date date) throws ServerArchipelException;


  public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date fromDate, boolean isRequiredSellingPrice, boolean findnomenclature, boolean findCustomerRents ,Date toDate)   throws ServerArchipelException;

  public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date fromDate, boolean isRequiredSellingPrice, int priceType, Date toDate)	throws ServerArchipelException;

  /**
   * Returns the customer rent price that carries the changes-per-week frequency valid up to
   * toDate.
   */
  public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer productListPerCustomer, Date toDate) throws ServerArchipelException;

  public GenericRentPrice findCustomerCWPrice(int priceType, int customerChangesPerWeekClass, long product,
      long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date date,
      boolean checkPrivate, boolean checkActive, boolean checkSDManager, boolean includeSizeComparison)
      throws ServerArchipelException;

  /**
   * Range variant. findAllPrices is passed as an int, not as a boolean.
   */
  public ArrayList findCustomerCWPrice(int priceType, int customerChangesPerWeekClass, long product, long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date fromDate,boolean checkPrivate,boolean checkSDManager,Date toDate ,int findAllPrices, boolean checkActive, boolean includeSizeComparison)throws ServerArchipelException;

  public GenericPrice findSalesPrice(long product,ProductListPerCustomer productListPerCustomer, Date fromDate,Date toDate)throws ServerArchipelException;

  public ArrayList findAllSalesPrices(ProductListPerCustomer productListPerCustomer, Date date)throws ServerArchipelException;

  public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge sc,Customer customer, Date date) throws ServerArchipelException;

  public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge sc, Customer customer,
                                                               Date date, boolean checkFinalClosing) throws ServerArchipelException;

  public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList gpl, SpecialCharge sc, Date date) throws ServerArchipelException;

  public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;

   public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentilRent,
                                                           Date date) throws ServerArchipelException;
   /**
    * Loads the general price lists of the price type that the contract holds on date1, by
    * priority.
    */
   public ArrayList loadBothPricelists(long contractID, int priceType,long customerID,Date date1) throws ServerArchipelException;

   public ArrayList getAllCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, boolean loadSpecialSizes) throws ServerArchipelException;

   public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean before,
                                                      boolean after) throws ServerArchipelException;

   public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID,
                                                                 long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;

   public GenericPrice findGeneralPrice(int priceType, GeneralPriceList gpl, PersistentObject productListPerCustomer, Date date, boolean findSizeP, boolean loadSizePrices)throws ServerArchipelException;

   public ArrayList findGeneralPrice(int priceType,PersistentObject priceList,PersistentObject productListPerCustomer,Date fromDate, Date toDate, boolean findPrices, boolean findAllPrices)throws ServerArchipelException;

   public GenericDiscount findGeneralDiscount(int type, GeneralDiscountList generalDiscountList,
                                              PersistentObject owner, Date date) throws ServerArchipelException;

   /**
    * The price flag tells whether a price (else a discount) of the given type is deleted for the
    * object.
    */
   public void deleteGeneralPriceDiscount(int priceType, PersistentObject obj, boolean price) throws ServerArchipelException;

  /**
   * Sets implementation state that later lookups may use, so call it before the lookups that
   * depend on it.
   */
  public void setPlantProcess(PlantProcess plantProcessPersist);

  /**
   * Customer, product and size are passed as long ids; priceComponent selects the budget
   * protection component.
   */
  public GenericPrice findBudgetProtectionPrice(long customerID,long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException;

  public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria selection) throws ServerArchipelException;

  /**
   * Fills the given priceList in place with the special-size rent prices. It returns nothing, so
   * callers read the results from their own list.
   */
  public void fillRentSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date, boolean checkFinalClosing)
  throws ServerArchipelException;

  public void fillSalesSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date)
    throws ServerArchipelException;

  public void fillReplacementSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date)
    throws ServerArchipelException;

  /**
   * Tells whether currentPrice counts as a special price for the product list per customer on the
   * date, of the price type priceType.
   */
  public boolean isSpecialPrice(ProductListPerCustomer productListPerCustomer, Date date, double currentPrice, int priceType) throws
      ServerArchipelException;

  public GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer productListPerCustomer, Date sDate) throws ServerArchipelException;

  /**
   * Sets the size billing group on the price from the given object.
   */
  public void setSizeBillingGroup(PersistentObject po, GenericPrice genericRentPrice) throws ServerArchipelException;

  /**
   * Creates the special-size customer rent prices from the given customer rent price.
   */
  public void createSpecialCustomerRentPrices(ProductListPerCustomer productListPerCustomer, CustomerRentPrice customerRentPrice) throws ServerArchipelException;

  public void createSpecialCustomerSalesPrices(ProductListPerCustomer productListPerCustomer, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException;

  public void createSpecialCustomerReplacementPrices(ProductListPerCustomer productListPerCustomer, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException;

  /**
   * Tells whether a special rent price should be charged for the customer with this id.
   */
  public boolean shouldChargeSpecialRentPrice(long customerID) throws ServerArchipelException;

}
