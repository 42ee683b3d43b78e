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
   * Returns the price lists active for the customer on the given date, filtered by newType. The
   * restrictToEmployment flag narrows the result further.
   */
  public ArrayList getAllActivePriceLists(Customer param,int newType,Date date, boolean restrictToEmployment) throws ServerArchipelException;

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
   * The param list narrows the search. The date here is the upper bound, toDate, of the validity
   * window.
   */
  public GenericPrice findPrice(int priceType,  ArrayList param, PersistentObject obj, Date toDate ) throws
      ServerArchipelException;

  public GenericPrice findPrice(int priceType, ArrayList param, PersistentObject obj, Date toDate ,
                                boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * Returns every price valid between fromDate and toDate rather than a single one. Callers must
   * expect zero, one or many entries.
   */
  public ArrayList findAllPrices(int priceType, ArrayList param, PersistentObject obj, Date fromDate, Date toDate,
                                 boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * Looks for a price that becomes valid after fromDate, up to toDate. The perPl flag makes the
   * search work per price list.
   */
  public GenericPrice findFuturePrice(int priceType,  ArrayList param, PersistentObject obj, Date toDate, boolean perPl, Date fromDate)  throws ServerArchipelException;

  /**
   * Unlike the single-date findPrice overloads, this returns a list covering the range from
   * fromDate to toDate.
   */
  public ArrayList findPrice(int priceType, ArrayList param, PersistentObject obj, Date fromDate, Date toDate)
                             throws ServerArchipelException;

  /**
   * Looks up the repair price for a repair type and customer, starting at fromDate, narrowed by
   * param.
   */
  public GenericRepairPrice findRepairPrice(ArrayList param, RepairType repair, Customer customer, Date fromDate)
      throws ServerArchipelException;

  /**
   * Discount counterparts of findPrice. Each one returns a GenericDiscount for the discount type,
   * owner and date.
   */
  public GenericDiscount findDiscount(int discountType, PersistentObject obj, Date date)
      throws ServerArchipelException;

  public GenericDiscount findDiscount(int discountType, ArrayList arr, PersistentObject obj, Date date)
      throws ServerArchipelException;

  public GenericDiscount findDiscount(int discountType, ArrayList arr, PersistentObject obj, Date date, boolean checkFinalClosing)
      throws ServerArchipelException;

  /**
   * Finds a rent price from its class, frequency and billing-point keys. Product and customer are
   * passed as long identifiers, not as objects.
   */
  public GenericRentPrice findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass, long product,
                                                  long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                                  long customer, Date date)
                                                  throws ServerArchipelException;

  public GenericRentPrice findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass, long product,
                                                  long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                                  long customer, Date date, boolean checkFinalClosing) throws ServerArchipelException;



   /**
    * Future-price variant. It searches for a rent price that becomes valid after fromDate, given
    * the same keys.
    */
   public GenericRentPrice findChangesPerWeekFuturePrice(int priceType, int customerChangesPerWeekClass, long product,
                                                         long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                                         long customer, Date date, ArrayList param, Date fromDate)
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
  public ArrayList findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass,
                                           long product, long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                           long customer, Date fromDate, Date toDate) throws ServerArchipelException;

  public ArrayList findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass,
                                           long product, long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                           long customer, Date fromDate, Date toDate, boolean checkFinalClosing) throws ServerArchipelException;

  /**
   * The checkPrivate and checkActive flags limit which prices the lookup considers.
   */
  public GenericRentPrice findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass, long product,
      long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date date,
      boolean checkPrivate, boolean checkActive) throws ServerArchipelException;

  /**
   * The includeSizeComparation flag also brings size into the matching.
   */
  public GenericRentPrice findChangesPerWeekPrice(int priceType, int customerChangesPerWeekClass, long product,
      long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date date,
      boolean checkPrivate, boolean checkActive, boolean includeSizeComparation) throws ServerArchipelException;

  public ArrayList findWashPrices(ArrayList param, ProductListPerCustomer productListPerCustomer, Date date)
      throws ServerArchipelException;

  public ArrayList findWashPrices(ProductListPerCustomer productListPerCustomer, Date date)
      throws ServerArchipelException;

  /**
   * Returns the customer's specific price list priorities valid on the date, in a Hashtable.
   */
  public Hashtable getSpecificPriceListPriorities(long customer, Date date) throws ServerArchipelException;

  public Hashtable getSpecificDiscountListPriorities(long customer, Date date) throws ServerArchipelException;

  /**
   * Saves every price in arr for the owner under the given price type. Element types must extend
   * GenericPrice.
   */
  public <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject obj, ArrayList<T> arr)
                                    throws ServerArchipelException;

  public ArrayList getAllCustomerPrices(int priceType, PersistentObject obj)throws ServerArchipelException;

  public void saveAllCustomerDiscounts(int discountType, PersistentObject obj, ArrayList arr)
                                      throws ServerArchipelException;

  public ArrayList getAllCustomerDiscounts(int discountType, PersistentObject obj)
       throws ServerArchipelException;

  public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject obj, int customer)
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
   * Updates the customer's prices at the anniversary date.
   */
  public void priceUpdateAtAnniversaryDate(PersistentObject customer) throws ServerArchipelException;

  /**
   * Each find flag switches one source on or off in the combined wash price and discount lookup.
   * The orderedNeeded value is passed on to that lookup.
   */
  public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice,boolean findCustomerWashsds, boolean findnomenclature, int orderedNeeded)	throws ServerArchipelException;

  public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, boolean findnomenclature, boolean findCustomerRents)   throws ServerArchipelException;

  /**
   * The three find flags choose which levels are searched: general, customer and principal
   * customer.
   */
  public GenericRentPrice findCustomerCWPrice(int priceType, int customerChangesPerWeekClass, long product,
                                              long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint,
                                              long customer, Date date,
                                              boolean findCW,boolean findCustomerCW,boolean findProncipalCustomerCW)throws ServerArchipelException;

  /**
   * Wash price lookup by ic, group, plant and sales location. The overload with
   * calculateWithPrivatePrice also decides whether private prices are used.
   */
  public GenericWashPrice findWashPrice(int priceType, long ic, long employeeGroup, long locationGroup, long plant, Date date, long salesLocation) throws ServerArchipelException;

  public GenericWashPrice findWashPrice(int priceType, long ic, long employeeGroup, long locationGroup, long plant, Date date, boolean calculateWithPrivatePrice, long salesLocation) throws ServerArchipelException;

  public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, boolean findReplPrc, boolean findSalesPrc) throws ServerArchipelException;

  public GenericRepairPrice findCustomerRepairPrice(RepairType obj, Customer customer, Date date, boolean ifchkFinal) throws ServerArchipelException;

  public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblemTemplateLine,Date fromDate, boolean ifchkFinal)throws ServerArchipelException;

  /**
   * When needUnsoldZeroPrice is set, the weight price lookup may also return a zero price for
   * unsold items.
   */
  public PersistentObject findGeneralWeightPriceDiscount(PersistentObject po,WeighingCategoryPerCustomer weighingCatagory,Date action,boolean isSellingPrice,boolean needUnsoldZeroPrice) throws ServerArchipelException;

  public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighingCategory,Date fromDate,boolean isSellingPrice, boolean findWeightPrice) throws ServerArchipelException;

  public PersistentObject findWearerPrice(WearerEmployment srcObject, WearerInventory dstObject, Date fromDate, boolean chkFinal) throws ServerArchipelException;


   /**
    * Selects products for a general price list update. Each all* flag widens one filter instead of
    * using its From/To range. The customerPriceToCompare, operator, operand and ruleTypeCompare
    * values together describe the price comparison.
    */
   public ArrayList getProductsForPriceUpdateGPL(int customerChangesPerWeekClass, int customerChangesPerWeekFrequency, boolean sellingProduct, String product,
                                                String product_E,
                                                boolean allProducts, String searchOn, String criteria, boolean allProductGroups,
                                                boolean allproduct_E,
                                                boolean allSubProductGroups, boolean allProvinces, boolean allMunicipalities,
                                                boolean allGroups, boolean allCCGroups, boolean allSectors, String product_EFrom, String product_ETo,
                                                String searchOnFrom,
                                                String searchOnTo, String criteriaFrom, String criteriaTo, String productGroupFrom,
                                                String productGroupTo,
                                                String subProductGroupFrom, String subProductGroupTo,
                                                long municipalityFrom, long municipalityTo, long customerGroupFrom,
                                                long customerGroupTo, String customerNumberFrom,
                                                String customerNumberTo, String poBox, String sector, boolean sendChangesOnly,
                                                long customerPriceToCompare,
                                                boolean operator, String priceListName, String operand, Date toDate,
                                                Date foundPriceTo, boolean isNOFoundCompared, int ruleTypeCompare, int updateType)
                                       throws ServerArchipelException;

   /**
    * Returns an int result for the latest price of the product combination, compared against
    * gPriceComparer. This overload also takes an index argument.
    */
   public int getLastPriceForUpdateGPL(long product, long size,
                                           long washingMethod, long finish, boolean sellingProduct, GenericPrice gPriceComparer,
                                              int createdBy,
                                              int ruleType, boolean isNOFoundCompared, long subFinishing, Date toDate,  int index)throws ServerArchipelException;

  public int getLastPriceForUpdateGPL(long product, long size,
                                              long washingMethod, long finish, boolean sellingProduct, GenericPrice gPriceComparer,
                                              int createdBy,
                                              int ruleType, boolean isNOFoundCompared, long subFinishing, Date toDate)
                                       throws ServerArchipelException;

   /**
    * Selects customers for a price update. Each all* flag replaces its matching filter, and
    * areOrphansIncl with selectedOrphans controls whether orphaned customers are included.
    */
   public ArrayList getCustomersForPriceUpdate(
       long customerGroup, boolean allCustomerGroups,
       String mun, String mun_E, boolean allMuns, String customerNum,
       String customerNum_E, boolean allCustomers,
       long customerGroupFrom, long customerGroupTo, boolean areOrphansIncl, long selectedOrphans ,
       Date customerCreatedAfter, boolean checkCustomerCreatedAfter,
       boolean showOnlyInactive, String sectr,
       int customerPriorityType)
       throws ServerArchipelException;

     /**
      * Selects products of one customer's product list for a price update. The sendBetween* flags
      * decide whether the valid-from and valid-to date ranges are applied.
      */
     public ArrayList getProductsForPriceUpdatePLPC(
       long customerId, int customerChangesPerWeekClass,
       int customerChangesPerWeekFrequency, boolean sellingProduct,
       boolean selectHasPrices,
       boolean selectHasPrices_From,
       boolean selectHasPrices_To, boolean allValicCouops,
       boolean allValidFromPLPC, boolean allValidToPLPC,
       boolean allProducts,
       String product,
       String product_E,
       String searchOn,
       String criteria,
       String product_EFrom,
       String product_ETo,
       String searchOnFrom,
       String searchOnTo,
       String criteriaFrom,
       String criteriaTo,
       long productGroupFrom,
       long productGroupTo,
       long subProductGroupFrom,
       long subProductGroupTo,
       String productNumberFrom,
       String productNumberTo,
       String productNumberFrom_E,
       String productNumberTo_E,
       String productFamilyFrom,
       String productFamilyTo,
       Date validFromPLPCFrom,
       boolean sendBetweenValidFromPLPC,
       Date validFromPLPCTo, boolean sendBetweenValidToPLPC,
       int customerPriorityType,
       int updateType)
       throws ServerArchipelException;


  /**
   * Counts the prices whose validity falls outside the lifespan of the product list per customer.
   */
  public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer productListPerCustomer, boolean checkFinalClosing) throws ServerArchipelException;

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
  public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date fromDate, Date toDate, boolean checkFinalClosing)
      throws ServerArchipelException;

  /**
   * Frequency-related price lookup over a date range. The flags filter by persistence, active and
   * private state.
   */
  public ArrayList findInvFreqRelatedPrice(ArrayList param, ProductListPerCustomer productListPerCustomer, Date fromDate, Date toDate, int createdBy ,  boolean isNOFoundCompared, boolean isPersistent, boolean isActive, boolean isPrivate, Date registrationDate)
    throws ServerArchipelException;

  public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean recursivelyCheckPrivate, boolean checkSDManager)
           throws ServerArchipelException;

  public GenericPrice findInsurancePrice(long product, long productGroup, long pcg, long plant, Date toDate, boolean ifchkFinal)
  throws ServerArchipelException;

  public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date date)
                                           throws ServerArchipelException;

  public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date toDate, boolean recursivelyCheckPrivate, boolean checkFinalClosing) throws ServerArchipelException;

  public ArrayList findCustomerPrice(int priceType, PersistentObject ownerObject, Date fromDate, boolean recursivelyCheckPrivate ,Date toDate) throws ServerArchipelException;

  public GenericDiscount findCustomerDiscount(int discountType, PersistentObject obj, Date date) throws ServerArchipelException;


  public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, boolean findnomenclature, boolean findCustomerRents ,Date fromDate)   throws ServerArchipelException;

  public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, int orderedNeeded, Date fromDate)	throws ServerArchipelException;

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

  public GenericSpecialChargePrice findSpecialChargePrice(ArrayList param, SpecialCharge sc,Customer customer, Date date) throws ServerArchipelException;

  public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge sc, Customer customer,
                                                               Date fromDate, boolean checkFinalClosing) throws ServerArchipelException;

  public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList gpl, SpecialCharge sc, Date date) throws ServerArchipelException;

  public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;

   public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentilRent,
                                                           Date date) throws ServerArchipelException;
   /**
    * Loads two price lists for the product list per customer, the customer and the special size on
    * date1.
    */
   public ArrayList loadBothPricelists(long plpcId, int customerId,long special_size_id,Date date1) throws ServerArchipelException;

   public ArrayList getAllCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, boolean loadSpecialSizes) throws ServerArchipelException;

   public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean recursivelyCheckPrivate,
                                                      boolean checkSDManager) throws ServerArchipelException;

   public GenericPrice findPLPCInsurancePriceForInvoiceLines(long productListPerCustomer, long topClassId,
                                                                 long changesPerWeekFrequency, long plant, Date date) throws ServerArchipelException;

   public GenericPrice findGeneralPrice(int priceType, GeneralPriceList gpl, PersistentObject customer, Date date, boolean findSizeP, boolean loadSizePrices)throws ServerArchipelException;

   public ArrayList findGeneralPrice(int priceType,PersistentObject plType,PersistentObject customer,Date fromDate, Date date, boolean activeOnly, boolean findAllPrices)throws ServerArchipelException;

   public GenericDiscount findGeneralDiscount(int type, GeneralDiscountList generalDiscountList,
                                              PersistentObject owner, Date date) throws ServerArchipelException;

   /**
    * The deleteDiscount flag selects whether a discount or a price of the given type is deleted
    * for the object.
    */
   public void deleteGeneralPriceDiscount(int priceType, PersistentObject obj, boolean deleteDiscount) throws ServerArchipelException;

  /**
   * Sets implementation state that later lookups may use, so call it before the lookups that
   * depend on it.
   */
  public void setPlantProcess(PlantProcess plantProcessPersist);

  /**
   * Unlike the other lookups, fromDate is passed here as a long, not as a Date.
   */
  public GenericPrice findBudgetProtectionPrice(long product,long customer, long fromDate, int createdBy, Date toDate) throws ServerArchipelException;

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
   * date, under ruleTypeCompare.
   */
  public boolean isSpecialPrice(ProductListPerCustomer productListPerCustomer, Date date, double currentPrice, int ruleTypeCompare) throws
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
   * Tells whether a special rent price should be charged for the product list per customer with
   * this id.
   */
  public boolean shouldChargeSpecialRentPrice(long plpcId) throws ServerArchipelException;

}
