/*
 * Declares the data-access contract for unique items by fixing the generic persistence delegate to
 * UniqueItem and adding item-specific operations. These include lookups by ID code or numeric id,
 * existence checks, counts, collection queries driven by SelectionCriteria or long positional
 * filter lists, and updates of single items or whole batches. Many operations come as overload
 * families, where a longer signature mostly adds flags or a plant or business-unit id to a shorter
 * one. Most methods report failure as ServerArchipelException, but a few declare SQLException,
 * IOException or plain Exception instead or as well, so the handler a caller needs depends on the
 * method chosen.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.DTOMissingItemsParameters;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.ra.GarmentIDDTO;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends IPersistenceDelegate with UniqueItem as its type argument. Every member of an interface
 * is implicitly public and abstract, so declarations written without the public keyword, such as
 * getUniqueItemsToRag, loadDetailsForBNL or batchUpdate, are as public as the rest.
 */
public interface IPDUniqueItem extends IPersistenceDelegate<UniqueItem> {


    /**
     * Returns a raw ArrayList, as many queries here do. The signature does not fix the element
     * type, so callers cast each element to whatever the implementation puts in.
     */
    public ArrayList getWearerInventoriesForConversion(long wearerId, long buID) throws ServerArchipelException;

    /**
     * This is one of three int-returning finishing-method updates. This one is keyed by wearer,
     * product and plant. The pool variant below is keyed by distribution point, size, size star
     * and related customer, and updateFinishingMethodForWearerInv by wearer inventory, business
     * unit and customer.
     */
    public int updateFinishingMethodForWearerEmployment(long wearerId, long oldFinishingMethodId, long newFinishingMethodId, long productID, long plantId) throws ServerArchipelException;

      public int updateFinishingMethodFoUniqueItemPool(long distributionPointID, long productID, long sizeDefinitionID, long sizeStarID, long newFinishingMethodID, long relatedCustomerID) throws ServerArchipelException;

    /**
     * An overload further down performs the same check by id but adds a plantID and a buID.
     */
    public boolean uniqueItemNonPoolExists(long id) throws ServerArchipelException;

    /**
     * This is the first of eight getUniqueItemID overloads that turn a String ID code into a long
     * id. The others add a deleted flag, four check flags, a wearer inventory id, a plant id, or
     * pool, non-pool, ragged, temporary, export, stockroom and item-type flags.
     * getUniqueItemIDCheckTemporary is a separate method, not one of these overloads.
     */
    public long getUniqueItemID(String uniqueItemIDCode) throws ServerArchipelException;

  /**
   * A call such as getUniqueItemID(code, 5L) resolves to the wearer-inventory overload further
   * down, not this one, because the second argument here must be a boolean.
   */
  public long getUniqueItemID(String uniqueItemIDCode, boolean getDeletedItemsIdCodes) throws ServerArchipelException;

    /**
     * The four flags are positional booleans. The overload that adds a plantId keeps them in this
     * order before its extra argument, so swapping two of them still compiles and only changes the
     * result.
     */
    public long getUniqueItemID(String idCode, boolean checkDeleted, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved) throws ServerArchipelException;


    /**
     * The three per-wearer queries take the same wearer id, short status and filtering
     * WearerInventory. Method invocation does not narrow int constants, so
     * getUniqueGarmentsPerWearer(id, 1, inv) does not compile and the status must be written as
     * (short) 1.
     */
    public ArrayList getUniqueGarmentsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException;

    public ArrayList getNonUniqueGarmentsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException;

    public ArrayList getRagsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException;

    /**
     * Get a unique item or rag that matches the code idCode supplied
     *
     * @param idCode
     * @return - UniqueItem
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemByIDCode(long buID, String idCode) throws ServerArchipelException;

    /**
     * Every getUniqueItemByIDCode overload starts with the business unit id and the code. This one
     * adds a single flag, while the next two add the pool and non-pool flags, one of them with the
     * removal flag as well.
     */
    public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkDeleted) throws ServerArchipelException;

    public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved) throws ServerArchipelException;

  public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkForCOGPool, boolean checkForCOGNonPool) throws ServerArchipelException;

    /**
     * Works in the reverse direction from the lookups above: it goes from a code to a business
     * unit id without being given a business unit.
     */
    public long getUniqueItemBUByIDCode(String idCode) throws ServerArchipelException;

    public void changeUniqueItemIDCode(long uniqueItemId, String newCode, boolean isUniqueItem) throws ServerArchipelException;

    /**
     * Declares plain Exception, so callers must catch Exception rather than only
     * ServerArchipelException. getStringSequenceNextVal, getUniqueItemsForBuyOut and
     * hasEasyCareResidualValue do the same.
     */
    public long getUniqueItemLinkID(String idCode, long buID) throws Exception;

    public LabelLayout getConfiguredLabelLayout(long removalReasonId, long productID, int key) throws ServerArchipelException;

    /**
     * The second addSecondaryID overload takes the same value and code and adds uniqueItemsBUID,
     * the business unit of the item.
     */
    public boolean addSecondaryID(long uniqueItemID, String secondeyIDValue, String secondIDCode) throws ServerArchipelException;

    public boolean addSecondaryID(long uniqueItemID, String secondeyIDValue, String secondIDCode, long uniqueItemsBUID) throws ServerArchipelException;

    /**
     * The single-id form yields one String. The Set form below takes many ids in one call and
     * returns a raw list, and because a Set holds no duplicates, ids repeated in the caller's data
     * are collapsed before the call.
     */
    public String getPrimaryOrSecondaryID(long uniqueItemID, boolean getPrimary) throws ServerArchipelException;

    public ArrayList getPrimaryOrSecondaryID(Set uniqueItemIDs, boolean getPrimary) throws ServerArchipelException;


    public ArrayList getRepairPointers(long buID, long uniqueItemID) throws ServerArchipelException;

    public void updateRepairPointers(long uniqueItemID, long buID, ArrayList insertedPointers) throws ServerArchipelException;

    /**
     * This two-list form takes both inserted and deleted pointers, while the one-list overload
     * just above takes only the inserted ones.
     */
    public void updateRepairPointers(long uniqueItemID, long buID, ArrayList insertedPointers, ArrayList deletedPointers) throws ServerArchipelException;

    public boolean isPrintNameLabelOnEmblemTemplateLevel(long productId, long finishingMethodId, long buId) throws ServerArchipelException;

    /**
     * Has twelve positional arguments, several of them long ids, so the compiler cannot catch a
     * swapped plantId and routeId. outScanTime is a String while outScanDate is a java.sql.Date.
     */
    public ArrayList getExpectedUniqueItems(java.sql.Date outScanDate, long buId, long productListId, long productGroupId, boolean productListRequired, String outScanTime, long productListPerCustomerId, long plantId, long routeId, long customerId, int itemsToLoadInternalValues, boolean includeRemoved) throws ServerArchipelException;

    public void loadInfoForPrintQueue(UniqueItem item) throws ServerArchipelException;

    /**
     * One of the few queries here that returns a typed list, so elements come out as
     * UniqueItemModification without a cast.
     */
    public ArrayList<UniqueItemModification> loadAllModifications(long uniqueItemID) throws ServerArchipelException;

    public void createModification(long uniqueItemID, long modificationID, int sequenceNumber) throws ServerArchipelException;

    public long clearReplacementWorkOrder(long replacementWoId) throws ServerArchipelException;

    public void clearPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException;

    /**
     * Takes the sequence by name, returns the value as a String and declares plain Exception.
     */
    public String getStringSequenceNextVal(String sequenceName) throws Exception;

    public void loadInfoForIssue(UniqueItem uniqueItem) throws ServerArchipelException;


  /**
   * Takes the item as the base PersistentObject, so any subclass can be passed.
   * putItemsInCirculation and putSeasonalFlag have the same shape.
   */
  public void putAutoReplacementFlag(PersistentObject s) throws ServerArchipelException;

    public void putItemsInCirculation(PersistentObject s) throws ServerArchipelException;


    public long getUniqueItemIDCheckTemporary(String ICC) throws ServerArchipelException;


    /**
     * Queries taking SelectionCriteria share one filter type; which criteria each one reads is
     * decided by its implementation.
     */
    public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria filter) throws ServerArchipelException;

  public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException;

  public ArrayList getBundleGarmentsForRouteControls(ArrayList filterRoutes) throws ServerArchipelException;


  ArrayList getUniqueItemsToRag(SelectionCriteria filter) throws ServerArchipelException;

    /**
     * endOfEmploymentDate is written as java.sql.Date, which is the same type as the imported Date
     * used elsewhere in this interface.
     */
    public void putFlagForWInvInCirculationGarments(long wearerIDFrom, long wearerIDTo, long buID, java.sql.Date endOfEmploymentDate) throws ServerArchipelException;

  public ArrayList getNonPoolGarmentsPerCustomerForWEB(long customerId, long buId, SelectionCriteria filter) throws ServerArchipelException;
  /**
   * countNonPoolGarmentsPerCustomerForNewWeb takes exactly these arguments, so a list and its
   * count can be requested with one set of values.
   */
  public ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerId, long languageID, SelectionCriteria filter, boolean webUserProductDescriptionOnly) throws ServerArchipelException;
  public int countNonPoolGarmentsPerCustomerForNewWeb(long customerId, long languageID, SelectionCriteria filter, boolean webUserProductDescriptionOnly) throws ServerArchipelException;

  public UniqueItemNonPool getNonPoolGarmentForWEB(long uniqueItemId, long languageID) throws ServerArchipelException;

  public ArrayList getUniqueItemsForActiveStockLocation(long stockLocationID) throws ServerArchipelException;

  public ArrayList getUniqueItemsSmall(SelectionCriteria filter) throws ServerArchipelException;

  /**
   * Both counts return a long from the same kind of filter that getUniqueItemsSmall takes.
   */
  public long noOfCustomersInUniqueItems(SelectionCriteria filter) throws ServerArchipelException;

  public long noOfProductSizesInUniqueItems(SelectionCriteria filter) throws ServerArchipelException;

  public ArrayList getExpectedItemsForActiveOutscan(long plantId, long workOrderID, long customerID) throws ServerArchipelException;

  /**
   * A long positional list in which each filter flag precedes its value or its from and to dates.
   * The dates travel as Strings, so their format is agreed with the implementation rather than
   * checked by the compiler.
   */
  public ArrayList getAllForResValuePerWearerReport(String allProdList, String allCustomer, long allWearerGroup, long filterProductGroup, long idNotUsed, long filterList, boolean isLaundry,long filterBU, long filterPlant, boolean filterCust, long filterWearer, long wGFrom2, boolean WGTo2, int insufficientStock, int filterLease,boolean issueDate, String issueDateFrom, String issueDateTo, boolean discardDate, String discardDateFrom, String discardDateTo
                                         , boolean dueToStartDate, String dueToStartDateFrom, String dueToStartDateTo, boolean nextStartDate, String nextStartDateFrom, String nextStartDateTo, boolean onlyActive) throws ServerArchipelException;


    /**
     * Follows the same flag-then-value pattern. Parameters such as idNotUsed, idNotUsed1 to
     * idNotUsed5 and x still hold positions, so callers must pass a value for each.
     */
    public ArrayList getReportParamsForNotScannedProductsReport(boolean allWearerGR, long idNotUsed, long filterWearerGroup, boolean isAllBUsChecked, long idNotUsed1, long filterBUId, boolean isAllPlantsChecked, long idNotUsed2, long filterPlantId, boolean isWearerChecked, long idNotUsed3, long filterWearerId, boolean isIssue, String issueFromDate, String issueToDate, boolean isOneDate, String enteredDate, String otherDate, boolean isCurrentDate, String date1, String date2, boolean isLessThanDays, String x, String numOfDays, boolean isLessThanMonths, String idNotUsed4, String numOfMonths, boolean isLessThanYears, String idNotUsed5, String numOfYears) throws ServerArchipelException;


    /**
     * A bulk overload further down takes a month count and from and to plant and business unit
     * ranges instead of a single item.
     */
    void updateResidualValueForLease(UniqueItem item) throws ServerArchipelException;

    /**
     * countGarmentsInCirc and getGarmentsInCirc take identical arguments, so a count and its
     * matching list come from one filter and business unit. countNONGarmentsInCirc has the same
     * shape.
     */
    public long countGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException;
    public ArrayList getGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException;
    public long countNONGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException;
    /**
     * The invoice period start and end are passed as long values, not as dates. The NON variant
     * below takes the same four arguments.
     */
    public ArrayList getLeaseGarmentsToInvoice(long buID, long invoicePeriodStart, long invoicePeriodEnd, long activeModification) throws ServerArchipelException;
    public ArrayList getLeaseNONGarmentsToInvoice(long buID, long invoicePeriodStart, long invoicePeriodEnd, long activeModification) throws ServerArchipelException;
    public void updateResidualValueForLease(int noOfMonths, long fromPlant, long toPlant, long fromBU, long toBU) throws ServerArchipelException;
    /**
     * The invoice-period bounds and the creation and end-date ranges are passed as Strings, each
     * after the flag that enables it.
     */
    public ArrayList getAllForLeaseBuyOutReport(long id, boolean isCustomer, long customerFilter, long customerGroup, boolean isProduct, long productFilter, long activeModification, boolean hasEndDate, int invoicePeriod, int invoicePeriodMonths, boolean isInvoicePeriodEnds, String beginIP, String beginMonth, boolean isInvoicePeriodBegins, String normalIP, String normalMonth, boolean isCreationDate, String creationDateFrom, String creationDateTo, boolean isEndDate, String contractEndDateFrom, String contractEndDateTo) throws ServerArchipelException;

  public ArrayList getUniqueItemsForBuyOut(ProductListPerCustomer plpc, WearerInventory activeWearerInventory) throws Exception;

  public long getFirstModification(long customerId, long orderType, long orderRouteId) throws ServerArchipelException;

  public long getMaxInventoryFromUniqueItem(long uniqueItemId) throws ServerArchipelException;

  public long getMaxFreeOfChargeFromUniqueItem(long uniqueItemId) throws ServerArchipelException;

  public ArrayList getRelatedGarmentsPerWearer(long wearerId, short issuedStatus) throws ServerArchipelException;
  /**
   * Takes a from id and a to id of the same type, so argument order alone decides the direction.
   */
  public void moveWearerGarments(long fromID, long toID) throws ServerArchipelException;
  public ArrayList getIdenticalUniqueItems(long buID, long excludeID, long sizeID, boolean excludeWOLs) throws ServerArchipelException;

  /**
   * minOrMax and maxOrMin are both long and positional, so their order is not checked.
   */
  public String getMinMaxID(long minOrMax, long maxOrMin, boolean isProduction, boolean isRag) throws ServerArchipelException;

  public void transferUniqueItemsToNewBU(long fromBu, long toBuID, long plantID) throws ServerArchipelException;

  public boolean isUniqueItemConnectedToWearerWithGD(long uniqueItemID) throws ServerArchipelException;

  /**
   * customerOwned is a boxed Boolean, so null is a possible argument besides true and false. What
   * null selects is left to the implementation.
   */
  public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID) throws ServerArchipelException;

  public ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException;

  public void putSeasonalFlag(PersistentObject s) throws ServerArchipelException;


  public long countUniqueItemsInDepositStock(long customerID, long productId, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Returns a raw list even though it also takes the old and new finishing method ids.
     * dateActive is java.sql.Date.
     */
    public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID, long minFunctionID, long maxFunctionID, String minFunctionCode, String maxFunctionCode, java.sql.Date dateActive) throws ServerArchipelException;

  public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productListID, long filterBUId, long currentPlantID) throws ServerArchipelException;
 public ArrayList getUniqueGarmentsPerWePLPC (long customerID, long productListID, long filterBUId, long currentPlantID) throws ServerArchipelException;

  public void putFlagForQuitMat(long customerID, java.sql.Date dateInactive) throws ServerArchipelException;
   /**
    * The five-argument putFlagForQuitMat and countUniqueItemFlagForQuitMat take the same
    * arguments, so the count can be taken for exactly the set the flag call addresses.
    */
   public void putFlagForQuitMat(long customerID, java.sql.Date dateInactive, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
   public long countUniqueItemFlagForQuitMat(long customerID, java.sql.Date dateInactive, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

  public long countUniqueItemsInLaundry(long wID, long unFilter, long idNotUsed, long buid, long lsid) throws ServerArchipelException;

  /**
   * Overloaded: one form works by work order id, the other by wearer, product, BUID and
   * lastPartOfWOID.
   */
  public ArrayList getQuitMatUniqueItemsForActiveOutscan(long workOrderID) throws ServerArchipelException;
  public ArrayList getQuitMatUniqueItemsForActiveOutscan(long wearerID, long productID, long BUID, long lastPartOfWOID) throws ServerArchipelException;

  public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure(long wearerID, long productID, long lastPartOfWOID) throws ServerArchipelException;
  /**
   * ragInBatch comes in three forms. The first is a list form with resetLocations and ragDate, the
   * second a short list form, and the third a WearerInventory form that returns an int and also
   * takes ScanProcedures.
   */
  public void ragInBatch(ArrayList list, ReasonCode reasonCode, RagReason ragReason, boolean resetLocations, java.sql.Date ragDate) throws ServerArchipelException;
  public void ragInBatch(ArrayList list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;
  public int ragInBatch(WearerInventory wInv, ReasonCode reasonCode, RagReason ragReason,ScanProcedures scanProcedures) throws ServerArchipelException;
  /**
   * makeCOGFromCompleteSettlement also has a short form without the coupon-price flag and the
   * close date.
   */
  public void makeCOGFromCompleteSettlement(ArrayList list, ReasonCode reasonCode, boolean calculateCouponPrice, java.sql.Date closeDate) throws ServerArchipelException;
  public void makeCOGFromCompleteSettlement(ArrayList list, ReasonCode reasonCode) throws ServerArchipelException;

  /**
   * Takes an OutputStreamWriter but declares only ServerArchipelException, so a write failure
   * cannot reach the caller as a checked IOException. costPriceLists is a typed list of
   * CostPriceListPerPlant.
   */
  public void processAllUniqueItemsForInternalValue(OutputStreamWriter ostr, Status theSuccessScanStatus, long idNotUsed, ArrayList<CostPriceListPerPlant> costPriceLists, InternalValueCalculationProcess internalValueProcessInfo) throws ServerArchipelException;

  void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException;

    public ArrayList getItemsForRecordLostCustomer(long customerId) throws ServerArchipelException;
    /**
     * loadDetailsForBNL also has a form with a lossScan flag. Both forms take the base
     * PersistentObject.
     */
    void loadDetailsForBNL(PersistentObject object) throws ServerArchipelException;
    void loadDetailsForBNL(PersistentObject object, boolean lossScan) throws ServerArchipelException;
    ArrayList getNonPoolItemsForUnimat(SelectionCriteria filter, long buId) throws ServerArchipelException;
  ArrayList getNonPoolItemsForUnimatCheckIn(SelectionCriteria filter, long buId) throws ServerArchipelException;
  public void updateToCleanInGarmDisp(long uniqueItemID) throws ServerArchipelException;

    /**
     * Each min and max pair, whether String or long, comes with an all flag for the same
     * dimension: products, sizes, finishing methods, wearer numbers and wearer functions.
     */
    public ArrayList getAllUniqueItemsForConversionItemsOwned(long customerID, long buID, int convertItems, String customerOwnedYN, String minProduct, String maxProduct, boolean allProducts, String minSize, String maxSize, boolean allSizes, String minFinMeth, String maxFinMeth, boolean allFinMethods, long minWearerNr, long maxWearerNr, boolean allWearers, String minFunction, String maxFunction, boolean allWearerFunctions, boolean onlyActiveWearers) throws ServerArchipelException;

  /**
   * Returns a typed ArrayList<Long> of ids, unlike getAllUniqueItemsPerWearerInv below, which
   * returns a raw list.
   */
  public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(long inventoryID) throws ServerArchipelException;

  public ArrayList getAllUniqueItemsPerWearerInv(long idNotUsed, boolean isInventory) throws ServerArchipelException;

  public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria filter) throws ServerArchipelException;
  /**
   * The detail query adds a long[] of filter dates to the same filter type used by the query
   * above.
   */
  public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] filterDates, SelectionCriteria filter) throws ServerArchipelException;
  public ArrayList getScansAndCountsPerRoute(SelectionCriteria filter) throws ServerArchipelException;
  public ArrayList getScansAndCountsPerCustomer(SelectionCriteria filter) throws ServerArchipelException;
  public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria filter) throws ServerArchipelException;

  public void updateUniqueItemLinkOnRag(long oldUniqueItemID) throws ServerArchipelException;
  /**
   * cutOffDate is java.sql.Date. The result is raw, so its element type is set by the
   * implementation.
   */
  public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(java.sql.Date cutOffDate) throws ServerArchipelException;
  /**
   * The single-item counterpart to ragInBatch. It takes a UniqueItemNonPool together with the same
   * reason code, rag reason and ScanProcedures as the WearerInventory batch form.
   */
  public void ragUniqueItem(UniqueItemNonPool item, ReasonCode reasonCode, RagReason ragReason, ScanProcedures scanProcedures) throws ServerArchipelException;

    /**
     * Overloaded with a wenToPacking flag. updateLossDecreaseInvoiceLine further down takes the
     * same raw list and date.
     */
    public void updateLossInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate) throws ServerArchipelException;
    public void updateLossInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate, boolean wenToPacking) throws ServerArchipelException;


    /**
     * Has sixteen positional arguments. The String filters orMore, orMore2 and orMore3 and the
     * long values isAdjust and waitingStatus are mixed in among the booleans, so a misplaced
     * argument is only caught when the types differ.
     */
    public ArrayList getUniqueItemForProcessUniqueStock(long filterId, long wearerID, long productId, long filterFinishingMethods, String filterByItemCode, String orMore, String orMore2, String orMore3, int itemsToLoadInternalValues, boolean getUpdatedFM, boolean loadModifications, long isAdjust, boolean hasModif, boolean hasRemovedDepreciation, boolean includeAll, long waitingStatus) throws ServerArchipelException;

  public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException;



  public int updateFinishingMethodForWearerInv(long oldFinishingMethodId, long newFinishingMethodId, long wearerInventoryId, long buId, long customerId, long productId, long plantId, long idFilter) throws ServerArchipelException;

  /**
   * Takes a raw list of items and the id of the target wearer.
   */
  public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uis, long toWearer) throws ServerArchipelException;

  public void updateUIResValInfoForWearer(long wearerMoveID) throws ServerArchipelException;

  public UniqueItem getInfoForMoveStockWithinStockRoom(long uniqueItemID, long stockRoomID) throws ServerArchipelException;

  /**
   * Has eleven arguments, mixing String from and to ranges, an int stockGradeType, flags and a raw
   * list of ids. The overload above works on one item in one stock room.
   */
  public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long relatedCustomerID, ArrayList uniqueItemIDs, long minStockroomID) throws ServerArchipelException;

  /**
   * getConnectedBU and isRag each have a short form and a longer form. The longer getConnectedBU
   * adds ragNotSet and transferred, and the longer isRag adds a business unit id.
   */
  public BusinessUnit getConnectedBU(String idCode) throws ServerArchipelException;
  public BusinessUnit getConnectedBU(String idCode, boolean ragNotSet, boolean transferred) throws ServerArchipelException;
  public boolean isRag(String idCode) throws ServerArchipelException;
  public boolean isRag(String idCode, long buID) throws ServerArchipelException;


  
  void updateUniqueItemPreviousState(UniqueItem item) throws ServerArchipelException;
  public long createWebServiceTransaction(UniqueItem item, String whatIDids, long buID) throws ServerArchipelException;

  public int getNumberOfModifications(long uniqueItemID, boolean deepCount) throws ServerArchipelException;
    public long getUniqueItemID(String uniqueItemIDCode, long wearerInvId) throws ServerArchipelException;

    public long getUniqueItemID(String idCode, boolean checkDeleted, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved, long plantId) throws ServerArchipelException;

    /**
     * Unlike processAllUniqueItemsForInternalValue, this declares IOException next to
     * ServerArchipelException, so callers handle both.
     */
    public long getUniqueItemsForExportToIndaut(long fromBU, long plantId, OutputStreamWriter ostr) throws ServerArchipelException, IOException;

  public String getStatusForUniqueItem(long uiID) throws ServerArchipelException;

  /**
   * theStartDate and newEndDate are java.sql.Date through the import, while startDateWo is a long.
   * IOException is declared as well.
   */
  public void recalculateEndDateForRent(long wearerID, long startDateWo, String deliveryFor, String woDescription,String serviceDescription, String msThick, Date theStartDate, Date newEndDate, long theUserID, RecalculateEndDateForRentProcedures proc) throws ServerArchipelException, IOException;

  public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID) throws ServerArchipelException;
  /**
   * vCode is a long and idCode a String. validateChipCodeForIssuebagContentsScan takes the same
   * pair but returns a long instead of a boolean.
   */
  public boolean validateChipCodeForAssignChipCodeScan(long vCode, String idCode) throws ServerArchipelException;
  public String getSortAdressForUniqueItem(long uniqueItemID) throws ServerArchipelException;

  /**
   * The only method in this interface that declares no checked exception, so a call needs no
   * surrounding handler.
   */
  public void setActionTrigger(boolean isEnabled);

  /**
   * getUniqueItemAMM is overloaded by arity with different return types. The code-only form gives
   * a long, and the three-argument form gives a UniqueItemFixedInfo.
   */
  public long getUniqueItemAMM(String code) throws ServerArchipelException;
  public UniqueItemFixedInfo getUniqueItemAMM(String IDCode, long id, long productId) throws ServerArchipelException;

  public void updateORPackStatus(UniqueItem item) throws ServerArchipelException ;
  public ArrayList getUniqueGarmentsFlagsPerWearer(long wearerID, short status, WearerInventory wInv, long theFlagInc) throws ServerArchipelException;
  /**
   * There are five getUniqueItemByIDCodeCheckForORBU overloads, and all start with the same id,
   * code and four flags. The longer ones add plantID, isActive and a selected Plant, then
   * productId with weight and wearer-info flags, then clearScanValidations. A form further down
   * adds only plantID.
   */
  public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems) throws ServerArchipelException ;
  public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant) throws ServerArchipelException ;
  public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant, long productId, boolean getProductWeight, boolean getWearerInfo) throws ServerArchipelException;
  public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant, long productId, boolean getProductWeight, boolean getWearerInfo, boolean clearScanValidations) throws ServerArchipelException;
  public boolean existsORPackSterileForUniqueItem(long uiID) throws ServerArchipelException;
  public void updateUniqueItemORPack(long oRPackID) throws ServerArchipelException;
  public List<UniqueItem> getAllUniqueItemForORPackContent(long uniqueItemID) throws ServerArchipelException;
  public ArrayList getUniqueItemInfoORSForScan(String IDCode, int orPackStatus) throws ServerArchipelException;
  public ArrayList getUniqueItemInfoORSForQuickAssembleScan(String IDCode, UniqueItemScanInfo theInfo) throws ServerArchipelException;
  /**
   * The second overload of this query, further down, adds returnEVen. Both take plantID as a byte,
   * whose range is -128 to 127, so a wider plant id must be narrowed; for example, (byte) 200
   * becomes -56.
   */
  public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String idCode, int status, long businessUnitID, byte plantID, boolean lessInfo, long locationID, long buID) throws ServerArchipelException;
  public int getActualNumberOfWashes(long uniqueItemID) throws ServerArchipelException;
  /**
   * This overload of the web non-pool query adds ignoreStatus to the same customer, business unit
   * and filter.
   */
  public ArrayList getNonPoolGarmentsPerCustomerForWEB(long customerId, long buId, SelectionCriteria filter, boolean ignoreStatus) throws ServerArchipelException;

  public boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short status) throws ServerArchipelException;

  public void updateRelatedCustomerID(long uniqueItemID, long relatedCustomerID) throws ServerArchipelException;

  public void updateBusinessUnit(long uniqueItemID, long buID, long plantID) throws ServerArchipelException;

  /**
   * The seven-argument getUniqueItemID. The two later overloads append ignoreStockroomCheck and
   * then ingnoreFilterItemType while keeping this prefix.
   */
  public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport) throws ServerArchipelException;
  public boolean uniqueItemNonPoolExists(long id, long plantID, long buID) throws ServerArchipelException;

  /**
   * Returns java.sql.Date, which is the imported Date type.
   */
  public Date getPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException;

  public void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException;

  public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo info) throws ServerArchipelException;

  public long validateChipCodeForIssuebagContentsScan(long vCode, String idCode) throws ServerArchipelException;

  /**
   * The three dynamic collection queries take the same SelectionCriteria type and each return a
   * raw list.
   */
  public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException ;

  public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException ;

  public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException ;

  /**
   * getPackingNoteForUniqueItem takes a filterBU, while getPackingNoteNumberForUniqueItem takes an
   * item id. Both return a PackingNote.
   */
  public PackingNote getPackingNoteForUniqueItem(long filterBU) throws ServerArchipelException;

  /**
   * Returns a typed list of FinalInspectionScannedItem. The companion below returns one such item
   * for an ID code and a business unit.
   */
  public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(ArrayList<Long> currentlyScannedIdCodes, long plantID, long buID, Date date) throws  ServerArchipelException ;
  public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String idCode, long buID) throws ServerArchipelException;

  PackingNote getPackingNoteNumberForUniqueItem(long uniqueItemID) throws ServerArchipelException;

  /**
   * uniqueItemExists also has a form with a weakcheck flag added to the same tentative id and work
   * order number.
   */
  public boolean uniqueItemExists(String tentativeID, long workOrderInvno)  throws ServerArchipelException;
  public boolean uniqueItemExists(String tentativeID, long workOrderInvno, boolean weakcheck)  throws ServerArchipelException;

  public long getFinishingMethodForNonUniqueItem(long uniqueItemID) throws ServerArchipelException;

  public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport, boolean ignoreStockroomCheck) throws ServerArchipelException;

  public ArrayList getNonPoolItemsForRecall(long plantId) throws ServerArchipelException;

  public ArrayList<StockRoomLocation> getStandardStockroomLocations(UniqueItem item, long plantID, long currentBicomPlantCode) throws ServerArchipelException ;

  /**
   * useCORESeverLevelLocation is a boxed Boolean, so null is a possible argument alongside true
   * and false.
   */
  public void loadInfoReceiveFromPushOrder(UniqueItem uniqueItem, long plantId, long pushOrderBUID, boolean isUniqueItem, Boolean useCORESeverLevelLocation) throws ServerArchipelException;

  public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID) throws ServerArchipelException ;

 public long countCOGGarmentsInCirc(long customerID, java.sql.Date cogDate, boolean isUniqueProductsOnly) throws ServerArchipelException ;
  /**
   * Takes a raw list of modifications along with the item and a plant id.
   */
  public void storeAllModificationsUpdateStock(UniqueItem item, ArrayList modificationsToUpdate, long plantId) throws ServerArchipelException ;

  public long getNoOfExistingModifications(long uniqueItemID) throws ServerArchipelException ;


  public UniqueItem getUniqueItemByIDCodeRouteAssistant(String idCode, long buID) throws ServerArchipelException;

  public ArrayList<SendReportsByEmail.POEmailEntity> getOnSiteScanToBeSendByEmail(long buID) throws ServerArchipelException;

  public int getNoOfRepairPointers(long filterItemId,long buID) throws ServerArchipelException;


  /**
   * filterUniqueItemsBUID is an int, while business unit ids elsewhere in this interface are long,
   * so passing a long id needs an explicit cast.
   */
  public ArrayList getAllUniqueItemForHolidayLogistics(int filterUniqueItemsBUID) throws ServerArchipelException;

  public ArrayList getNonPoolItemsForInscanTransaction(long uniqueItemBUPID) throws ServerArchipelException;
  /**
   * The pool variant adds a deletedTime Timestamp to the same long key that the non-pool query
   * above takes.
   */
  public ArrayList getPoolItemsForInscanTransaction(long uniqueItemBUPID,java.sql.Timestamp deletedTime) throws ServerArchipelException;

  public void updateDistributionPointForPoolItems(long customerId,long distributionPointId) throws ServerArchipelException;

  public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport, boolean ignoreStockroomCheck, boolean ingnoreFilterItemType) throws ServerArchipelException;

  UniqueItem getUniqueItemForPickingAssistant(long uniqueItemId) throws ServerArchipelException;

  /**
   * Overloaded: one form works by plant and work order, the other by buID_filterID, filterPlantID
   * and isSizeRemoved.
   */
  ArrayList getExpectedUniqueItemsForPickingAssistant(long plantId, long woID) throws ServerArchipelException;

  public ArrayList getExpectedUniqueItemsForPickingAssistant(long buID_filterID, long filterPlantID, boolean isSizeRemoved) throws ServerArchipelException;
  public ArrayList getCGPMancoItemsForCustomer(long filterCustomerID) throws ServerArchipelException;

  /**
   * The LA query is declared to return the Map interface, and the GA query below a concrete
   * HashMap; both are keyed by Long. A lookup with a primitive long is autoboxed.
   */
  public Map<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(long buId, long plantId, boolean ignoreMissingResidualValue) throws ServerArchipelException;

  ArrayList getNonPoolItemsLinkedToWearerForExportABSStandard(long rid, long adNumber) throws ServerArchipelException;

  long getProductForUniqueItem(long filterWearer) throws ServerArchipelException;
  
  HashMap<Long,GAUniqueItemDTO> getUniqueItemsPerProductGA(long buId, long plantId) throws ServerArchipelException;
    public void updateLossDecreaseInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate) throws ServerArchipelException;
    /**
     * An update that returns a Timestamp rather than void.
     */
    Timestamp updateReplacementWoForUI(long uniqueItemID, long theReplacementWO) throws ServerArchipelException;
    ArrayList getSizeAndFinishingMethodCodes(long uniqueItemID) throws ServerArchipelException ;

  /**
   * Takes the base PersistentObject and declares plain Exception.
   */
  boolean hasEasyCareResidualValue(PersistentObject object) throws Exception;

  public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String idCode, int status, long businessUnitID, byte plantID, boolean lessInfo, long locationID, long filterID, boolean returnEVen) throws ServerArchipelException;

  public void updateUniqueItemPreviousStatusAndStay(UniqueItem uniqueItem) throws ServerArchipelException;

  /**
   * The collection query takes a SelectionCriteria, while its count takes only a plant id, not the
   * filter.
   */
  public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria filter) throws ServerArchipelException;
  public int getCountUniqueItemORPack(long plantId) throws ServerArchipelException;

  /**
   * Both RA queries take a List<RouteControl> and return a typed list of GarmentIDDTO. The
   * per-wearer-inventory variant further down keeps the same argument.
   */
  public ArrayList<GarmentIDDTO> getAllGartmentIDsForRA(List<RouteControl> routes) throws ServerArchipelException;

  public boolean existsUIforDisconnectORPacks(String idCode, long buID) throws ServerArchipelException;
  public boolean existsUIforPoolNonPool(String idCode, long packingNoteID) throws ServerArchipelException;
  public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String idCode, long packingNoteID, boolean checkForCOGPool, boolean customerPackingNoteOrigin) throws ServerArchipelException;
  void updateStayStatus(long uniqueItemID) throws ServerArchipelException;

  void changeUIFinishingMethodForMove(long orPackID, long fin) throws ServerArchipelException;

  boolean isAtCustomer(long orPackId) throws ServerArchipelException ;

  public void loadSizeDescription(UniqueItem unique)throws ServerArchipelException;

  /**
   * isPoolItem gives a boolean for an orPackBUID, while getPoolItem further down returns an int
   * for an item id.
   */
  boolean isPoolItem(long orPackBUID) throws ServerArchipelException;
  public boolean isValidForStockTransfer(long buID, String idCodeOrRagID) throws ServerArchipelException;
    public String getBusinessUnitInformationForUniqueItem(String idCode)throws ServerArchipelException;
    
    /**
     * Process an inscan for Holiday Logistics
     * @param informed
     * @param orderedDeliveryDate
     * @param insertDetail
     * @param informed1
     * @param stayMode
     * @throws SQLException
     */
    public void processScanforHolidayLogisticsPLSQLInscan(UniqueItemRoute informed, int orderedDeliveryDate,  UniqueItem insertDetail, boolean informed1, int stayMode) throws SQLException;

    /**
     * Process an outscan for Holiday Logistics
     * @param informed
     * @param orderedDeliveryDate
     * @param insertDetail
     * @param informed1
     * @param stayMode
     * @throws SQLException
     */
    public void processScanforHolidayLogisticsPLSQLOutscan(UniqueItemRoute informed, int orderedDeliveryDate,  UniqueItem insertDetail, boolean informed1, int stayMode) throws SQLException;
    /**
     * Both push-order lookups declare SQLException, not ServerArchipelException, so callers catch
     * the JDBC exception directly. The first argument carries an ID code or an ID number in one
     * String.
     */
    public long getUniqueItemForReceivePushOrder (String idCodeOrIDNumber, long ID) throws SQLException;
    public long getUniqueItemForReceivePushOrderAccepted(String idCodeOrIDNumber, long ID) throws SQLException;

    int getPoolItem(long uniqueItemID) throws ServerArchipelException;
    /**
     * updateWashesTotal takes the new scan Timestamp, while updateUniqueItemWashesTotal further
     * down takes the total itself as an int.
     */
    public void updateWashesTotal (long uiId, Timestamp newScanDate) throws ServerArchipelException;
    public ArrayList<GarmentIDDTO> getAllGartmentIDsPerWearerInvetoryForRA(List<RouteControl> routes) throws ServerArchipelException;

  public int getNumberOfUniqueItemsWithPrimaryID(String primaryIDNameBadge) throws ServerArchipelException;

  /**
   * Takes the items as a typed ArrayList<UniqueItem>.
   */
  void batchUpdate(ArrayList<UniqueItem> uiList) throws ServerArchipelException;

  /**
   * As with the OR pack pair, the count takes only a business unit id, not the filter.
   */
  public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria filter) throws ServerArchipelException;
  public int getCountUniqueItemPoolOrNonPool(long buId) throws ServerArchipelException;

  public void updateUniqueItemLastDistributionPoint(UniqueItem ui) throws ServerArchipelException;
  
  public ArrayList<UniqueItem> getUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters) throws ServerArchipelException;
  
  /**
   * Returns a Set<Long>, so each size id appears at most once in the result.
   */
  public Set<Long> fillAllUniqueItemsAndFlagsAndRetrieveSizeIds(ItemDispenseWebUserDTO itemDispenseWebUserDTO, List<Long> finishingMethodIds) throws ServerArchipelException;

  public void updateBatchNumber(long uniqueItemId, long batchNumber) throws ServerArchipelException;
  
  public boolean isUniqueItemCOG(long uniqueItemId) throws ServerArchipelException;
  public ArrayList getAllUniqueItemsForReceiveInStock(String idCode) throws ServerArchipelException;
  public boolean existsOverallPrimaryOrSecondary(String idCode) throws ServerArchipelException;
  public void updateUniqueItemsForCleanroomBatch(long buId, boolean deductLWCharge) throws ServerArchipelException;
  public void updateUniqueItemNonPoolForCleanroomBatch(long id) throws ServerArchipelException;

  /**
   * dateFrom and dateTo are java.sql.Date. Two language ids are passed, one for the web user and
   * one for the plant.
   */
  public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueItemId, long webUserLanguageId, long plantLanguageId, Date dateFrom, Date dateTo) throws ServerArchipelException;

  /**
   * The result maps Long ids to items for a list of ids. The update below takes one item at a time
   * with a washLevel flag.
   */
  public Map<Long, UniqueItem> getUniqueItemsForProcessingCleanAndSoilAssignments(List<Long> collection) throws ServerArchipelException;
  public void updateUniqueItemForProcessingCleanAndSoilAssignments(UniqueItem unique, boolean washLevel) throws ServerArchipelException;
    
    public  boolean isCurrentBusinessUnitForUniqueItem(String iDCode) throws ServerArchipelException;
    
    /**
     * Returns ID codes as Strings for one stock room location. The count below takes an item id
     * together with that same kind of location id.
     */
    public List<String> getAllUniqueItemsForOutscanStockroomShipping(long filterStockRoomLocationId) throws ServerArchipelException;
    public int getNumberOfUiForOutscanStockroomShippingPerWOL(long uniqueItemID, long stockRoomLocationId) throws ServerArchipelException;
    public  void updateUniqueItemWashesTotal (long id, int newWashesTotal) throws ServerArchipelException;
    public long getPackingNoteInProgressForUniqueItem(long uniqueItemID) throws ServerArchipelException;
    public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long productID)throws ServerArchipelException;
    /**
     * deliveryDate is java.sql.Date, applied per customer id.
     */
    public void updateUniquePoolItemsDeliveryDate(long customerID,Date deliveryDate)throws ServerArchipelException;

    public void updateUniqueItemPreviousStayAndLastOutScanDate(UniqueItem ui) throws ServerArchipelException;

	/** Whether a unique item with this ID code exists, in the business unit or, overAllBusinessUnits, in any. */
	boolean existsIDCode(long businessUnitID, String idCode, boolean overAllBusinessUnits) throws ServerArchipelException;

	/** The highest ID code of the length between the two codes (null when there is none yet). */
	String getHighestIDCodeInRange(String minimumRange, String maximumRange, int length) throws ServerArchipelException;

	/** Stores a new customer-owned item of a wearer in the business unit; returns its id. */
	long createCustomerOwnedItem(UniqueItemNonPool item, long businessUnitID) throws ServerArchipelException;

	/** Whether the stock transfer of the (internal) purchase order ships the item with the ID code, not yet accepted. */
	boolean isInStockTransferOfPurchaseOrder(long purchaseOrderID, String idCode) throws ServerArchipelException;

	/**
	 * The unique items of the customers, products and sizes in the number and code ranges (a null size code or date
	 * leaves that bound open) first issued between fromDate and toDate, with their customer, product, size,
	 * finishing method, first issue date and end date of the full rent.
	 */
	ArrayList<UniqueItem> getUniqueItemsForEndDateRecalculation(long fromCustomerNumber, long toCustomerNumber, String fromProductCode, String toProductCode, String fromSizeDef, String toSizeDef, Date fromDate, Date toDate) throws ServerArchipelException;

	/** Stores the end date of the full rent of the unique item (null: the rent runs on). */
	void updateEndDateFullRent(long uniqueItemID, Date endDateFullRent) throws ServerArchipelException;

  /**
   * Per customer of the plant (by number) its labelled garments on wearers and the garments they are counted against:
   * with the standard formula all its wearers' garments, labelled or not, else its wearers' circulating inventory.
   */
  public ArrayList<long[]> getChippingCounts(long plantID, boolean standardFormula) throws ServerArchipelException;

  /**
   * Loads the items with an ID code from the first to the last into the cart for the OR sets (ORSCARTLOAD); gives the
   * number loaded.
   */
  public int loadIntoORSCart(String firstIDCode, String lastIDCode, long cartID, double cartVolume, long loadEmployeeID, long assembleEmployeeID,
      java.sql.Timestamp loadTimestamp, long stayID, int type, long treatmentTypeID) throws ServerArchipelException;
}
