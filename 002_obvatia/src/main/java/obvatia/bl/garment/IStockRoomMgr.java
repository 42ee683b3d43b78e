/*
 * Declares, as one Java interface with no fields, the operations an implementation must offer for
 * stockroom work. Queries are keyed mostly by primitive long IDs, writes take domain objects or
 * DTOs, and long-running operations take a CallbackObject. Several read methods return exactly the
 * DTO list types that matching write methods accept, so a screen can load lines, edit them and
 * hand the same objects back. Every method declares ServerArchipelException, and one also declares
 * StockRoomLockedException. Many results are raw ArrayList values whose element type is fixed only
 * by the implementation, so callers must cast elements themselves; newer members use typed List or
 * ArrayList instead.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Country;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.StockRoomLockedException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * What the client and the other server parts ask of the stockroom manager (through the remote bridge).
 */
public interface IStockRoomMgr {

	/**
	 * Both arguments are raw ArrayList values, so the compiler checks nothing about their
	 * elements; callers must supply whatever element types the implementation casts to.
	 */
	boolean allPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException;

	/**
	 * Overload without the forPDA flag declared just below; which forPDA behaviour it matches is
	 * decided by the implementation, not by this declaration.
	 */
	boolean allPickListsProcessed(long stockroomID) throws ServerArchipelException;

	boolean allPickListsProcessed(long stockroomID, boolean forPDA) throws ServerArchipelException;

	/**
	 * Takes boxed Long IDs, so unlike the primitive long IDs used elsewhere in this interface the
	 * list type itself permits null elements. The single-ID form is isBUServicingStockroom, and
	 * existsStockRoomServicingBU and loadSRBU take the same stockroom-and-business-unit pair.
	 */
	boolean areBUsServicingStockroom(long stockRoomID, List<Long> businessUnitIDs) throws ServerArchipelException;

	/**
	 * alreadySelectedSRL is raw, like the same-named argument of getAvailableLocations and
	 * getSearchLocationDataContainer, so one list can be passed to all three without conversion.
	 */
	boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException;

	/**
	 * Shares most parameters with calculateExpectedDeliveryDateForExtendedCustomerService but adds
	 * productID, and the order differs: here departmentID comes before prewash, there preWash
	 * comes before departmentID. A long and an int sit in different places, so some swaps fail to
	 * compile, but not all. The minimum future date is a primitive long, not a Timestamp.
	 */
	DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long departmentID, int prewash, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Returns boolean, while canDeleteStockRoomSupplier and canDeleteStockRoomLocation return int.
	 */
	boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) throws ServerArchipelException;

	/**
	 * The int result can carry more than a yes/no answer; its codes are defined only by the
	 * implementation, so callers must not treat it as a boolean.
	 */
	int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	/**
	 * Takes both entity objects and DTO lines. The List<DTOPurchaseOrderLine> type is exactly what
	 * getCollectionForCheckInItemsFromPO and getCollectionForCheckInItemsFromInternalPO return, so
	 * their output can be passed straight in.
	 */
	boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException;

	/**
	 * isRelatedCustomer is a Boolean wrapper, so null is a legal argument as far as the type goes,
	 * beside the primitive relatedCustomerID.
	 */
	boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID) throws ServerArchipelException;

	/**
	 * The lines are of the type returned by getCheckinHistoryLines, so corrections can be made on
	 * objects loaded through that method.
	 */
	void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException;

	/**
	 * The argument is a raw ArrayList; the compiler does not check what kind of stock quantity
	 * entries it holds.
	 */
	void correctStockQuantities(ArrayList changedStockQuantities) throws ServerArchipelException;

	/**
	 * Takes the reservation object itself but the location as an ID. The correction date is a
	 * primitive long, and addToExistingQuantity selects between adding qty and using it in another
	 * way defined by the implementation.
	 */
	void correctStockReservation(StockReservationPerGrade stockReservationPerGrade, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException;

	void deleteLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException;

	void deleteStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException;

	void deleteStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException;

	void deleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	/**
	 * Takes no argument naming a container. Whichever container getSearchLocationDataContainer
	 * produced is therefore tracked by the implementation, not passed back by the caller.
	 */
	void destroySearchLocationDataContainer() throws ServerArchipelException;

	void disconnectProductsFromLocation(long stockRooomLocationID) throws ServerArchipelException;

	/**
	 * Takes a StockQuantity object rather than IDs, as isLocationDefinedAsStandard does, so both
	 * checks can run on the same loaded instance.
	 */
	boolean existAnotherStockQuantityForReservation(StockQuantity oldStockQuantity) throws ServerArchipelException;

	boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException;

	boolean existItemsInStock(long productID) throws ServerArchipelException;

	boolean existStandardLocations(long productID) throws ServerArchipelException;

	boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException;

	boolean existsStockRoomServicingBU(long stockRoomID, long processBU) throws ServerArchipelException;

	/**
	 * stockType is an int code, not an enum, so any int value compiles.
	 */
	boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException;

	/**
	 * Returns a long and takes purchaseOrderNo, while the companion check
	 * existTransForExportKardexShuttle takes purchaseOrderID.
	 */
	long exportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException;

	/**
	 * Uses typed lists on both sides: PurchaseRequisition entries go in and PurchaseOrderHeader
	 * entries come out. combinePurchaseCategory is the only switch the signature offers over how
	 * requisitions are grouped.
	 */
	ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> listPReq, boolean combinePurchaseCategory) throws ServerArchipelException;

	/**
	 * Returns nothing, so any result reaches the caller only through the CallbackObject, through
	 * side effects, or through the declared exception.
	 */
	void generatePurchaseRequisitions(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Counts come back as long here. Some sibling counters, such as
	 * getAvailableUniqueStockQuantity and getStockQuantityPerLocation, return int instead, so
	 * results cannot always be mixed without a cast.
	 */
	long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean onlyNotUnique) throws ServerArchipelException;

	/**
	 * Takes the item and the reason code as objects. getPriorityForActualStock takes the same
	 * pair, so one loaded item and reason can feed both calls.
	 */
	long getActualStockForReplace(UniqueItemNonPool uinp, ReasonCode returnReasonCode) throws ServerArchipelException;

	long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException;

	/**
	 * The ordering term is looked up from an AggSupplierProductSize object, while
	 * getAggSupplierPriceTerm below starts from a PurchaseOrderLine.
	 */
	AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize) throws ServerArchipelException;

	AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException;

	ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllBusinessUnits(long stockroomid) throws ServerArchipelException;

	ArrayList getAllLocationTypesPerStockroom(long stockRoomID, boolean locationOverflowPick) throws ServerArchipelException;

	ArrayList getAllLocationTypesStockroom(long stockRoomID) throws ServerArchipelException;

	ArrayList getAllPickListsForCombo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException;

	/**
	 * The product and size bounds are String codes, not IDs, and stockGradeType is an int code.
	 * getInfoForMoveStockWithinStockRoom repeats this same block of range and customer arguments.
	 */
	ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoomLocation(long stockRoomLocationID, boolean showZeroQty) throws ServerArchipelException;

	ArrayList<ReceiveInStockHistory> getAllReceiveInStockHistorys(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<OOSRestriction> getAllRestrictions(long oosActionID) throws ServerArchipelException;

	/**
	 * One of the few list queries typed as List<ProductPerStock>; most neighbours return raw
	 * ArrayList.
	 */
	List<ProductPerStock> getAllSizesNotInStockForExistingProduct(long productID, long stockroomID) throws ServerArchipelException;

	ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException;

	ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	int getAllStockQuantityPerLocation(long stockRoomLocationID) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Ten arguments, four of them adjacent booleans and longs of the same type; swapping two of
	 * them still compiles, so argument order must be kept by hand. productIDs is raw.
	 */
	ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerNumber, long selectedSizeID) throws ServerArchipelException;

	/**
	 * justFirstRecord still yields an ArrayList, so callers read the first element rather than
	 * getting a single StockRoom.
	 */
	ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord) throws ServerArchipelException;

	ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException;

	ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlant, String toPlant, long userID) throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit buStockroomSupplies) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customer_id, long product_id) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockroomID) throws ServerArchipelException;

	/**
	 * Overload without a BusinessUnit; the form below narrows the same user lookup by one business
	 * unit object.
	 */
	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu) throws ServerArchipelException;

	ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException;

	ArrayList getAllStockTransactionsForInquiryStock(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The date range is passed as two primitive longs, not as Timestamp values.
	 */
	ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, long dateFrom, long dateTo, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Unlike the Avgpp detail query above, this one takes no gradeID and no date range.
	 */
	ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	/**
	 * Same argument set as getPicked and getTransitInOut, but here unique is a boolean, while
	 * those two take it as an int. One local variable therefore cannot be passed to all three.
	 */
	long getAllocations(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean unique, boolean defectItem) throws ServerArchipelException;

	ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomID, String dialogCode) throws ServerArchipelException;

	ArrayList getAvailableLocationTypesStockroom(long stockRoomID) throws ServerArchipelException;

	/**
	 * Overload returning a typed ArrayList<StockRoomLocation>. The four-argument form below
	 * returns a raw list and adds the already-selected list and the receiveItems flag.
	 */
	ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException;

	ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems) throws ServerArchipelException;

	int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException;

	ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException;

	/**
	 * Overload without debtorOrMasterAccountID and originWO. In the longer form,
	 * debtorOrMasterAccountID is inserted between addModif and isBillToCustomer, so positional
	 * calls cannot simply be extended at the end.
	 */
	long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, boolean woForWearers) throws ServerArchipelException;

	/**
	 * getQuantityPickableForWOL takes exactly this parameter list with a workOrderlineID in front,
	 * so the two can be called with the same arguments.
	 */
	long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException;

	/**
	 * Returns int, unlike the long-valued stock counters, and adds subtractReserved and
	 * qtyWithModifications as the signature's only switches over what is counted.
	 */
	int getAvailableUniqueStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException;

	/**
	 * The returned DTO type is the one correctCheckedInQuantities accepts.
	 */
	ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException;

	/**
	 * The returned DTO type is the one putAwayItemsBasedOnCheckedInQuantities accepts.
	 */
	ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException;

	/**
	 * The returned DTO type is the one prepareWOsBasedOnCheckedInQuantities accepts.
	 */
	ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Same signature and return type as getCollectionForCheckInItemsFromPO; only the method chosen
	 * differs.
	 */
	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;

	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;

	ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException;

	ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	Country getCountryForStockroom(long stockRoomID) throws ServerArchipelException;

	Country getCountryOfCustomer(long customerID) throws ServerArchipelException;

	PickListLineOrigin getDefaultIssueQty(long pickListLineOriginID) throws ServerArchipelException;

	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException;

	/**
	 * Overload keyed by String codes for product, size and finishing method, while customer stays
	 * a long. The other form takes all IDs and adds businessUnitID.
	 */
	StockRoom getDefaultStockroomForPLPC(long customer, String product, String size, String finishingMethod, long reasonCodeID, boolean checkExistingPLPC) throws ServerArchipelException;

	StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, long businessUnitID) throws ServerArchipelException;

	StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID) throws ServerArchipelException;

	Employee getEmployeeForNumberAndPlantOfBU(long number, long businessUnitID, boolean checkActive) throws ServerArchipelException;

	ArrayList getEmptyStockLabels(boolean isNew, long stockroomID) throws ServerArchipelException;

	List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) throws ServerArchipelException;

	/**
	 * Returns a Timestamp, while getLastChangedDate returns its date as a primitive long, so date
	 * handling differs between members.
	 */
	Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException;

	String getFirstConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException;

	String getFirstReceptionUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException;

	int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException;

	ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long relatedCustomerID, ArrayList uniqueItemIDs, long minStockroomID) throws ServerArchipelException;

	Supplier getInternalSupplierForStockroomCode(String locationCode) throws ServerArchipelException;

	String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	long getLastChangedDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException;

	String getLastConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException;

	/**
	 * Declared to return the PersistentObject base type; callers must downcast to the concrete
	 * class the implementation returns.
	 */
	PersistentObject getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException;

	DTOBusinessUnit getManagedByBUForStockRoom(long stockroomID) throws ServerArchipelException;

	/**
	 * Ten arguments, including several long and boolean values in a row, so a misplaced argument
	 * can still compile. stockQuantityPriorityLimit and unfinishedSizeID reappear in
	 * getNUQuantityOnStock.
	 */
	ArrayList getMixedStockReservationsPerGrade(long mainStockRoomID, long productID, long sizeDefinitionID, boolean billedtoGarmentPool, boolean customerRelated, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean getAlternativeSize, long workOrderLineID) throws ServerArchipelException;

	long getNUQuantityOnStock(long productID, long sizeID, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean includeAlternativeSize, long stockroomID) throws ServerArchipelException;

	List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns the PersistentObject base type; getPickListForPickingScan returns a typed PickList
	 * instead.
	 */
	PersistentObject getPickList(long id) throws ServerArchipelException;

	/**
	 * Overload without idAsParameter; which value of that flag it matches is decided by the
	 * implementation.
	 */
	PickList getPickListForPickingScan(long pickListID) throws ServerArchipelException;

	PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException;

	ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException;

	/**
	 * unique is an int here, not the boolean used by getAllocations.
	 */
	long getPicked(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, int unique, boolean defectItem) throws ServerArchipelException;

	ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException;

	String getPlantCodeForStockRoom(long stockRoomID) throws ServerArchipelException;

	/**
	 * Returns a DTONumber wrapper rather than a primitive, so a result object must be unwrapped by
	 * the caller.
	 */
	DTONumber getPriorityForActualStock(UniqueItemNonPool itemNonPool, ReasonCode returnReasonCode) throws ServerArchipelException;

	Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException;

	String getProductDescriptionForProduct(long productID) throws ServerArchipelException;

	/**
	 * Returns the PersistentObject base type, so a downcast is needed.
	 */
	PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException;

	/**
	 * prodList is raw. getValuesForProducts takes the same two arguments and returns a typed list
	 * of StockValueDTO instead of a single one.
	 */
	StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException;

	ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException;

	List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	/**
	 * Returns a DTOCodeDouble, so the price comes back as a double wrapped together with a code.
	 */
	DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException;

	int getQuantityReservedForWorkOrderLine(long workOrderLineID) throws ServerArchipelException;

	ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToRelatedCustomerNo, long customerID, long prodIDfilter, long sizeIDfilter) throws ServerArchipelException;

	StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * Overload without a SelectionCriteria; the next form takes the same arguments with a criteria
	 * object first.
	 */
	ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException;

	ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException;

	StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String locationTypeColumn) throws ServerArchipelException;

	/**
	 * Returns the PersistentObject base type, so callers downcast; loadDetails is the signature's
	 * only control over how much is loaded.
	 */
	PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails) throws ServerArchipelException;

	ArrayList getStockQuantities(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getStockQuantitiesForCorrection(SelectionCriteria sc) throws ServerArchipelException;

	int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException;

	StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException;

	StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException;

	StockRoom getStockRoomHighestPriorityForCustomerBU(long customerID) throws ServerArchipelException;

	/**
	 * Location is addressed by row and location codes as Strings; getStockRoomLocationID takes the
	 * same three arguments but returns only the long ID.
	 */
	StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueitemCode) throws ServerArchipelException;

	long getStockRoomLocationID(long stockRoomID, String rowCode, String location) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationsUI(long usedProductID, long usedStockRoomID, long usedSizeID, long relatedCustomerID, boolean customerOwned, String code) throws ServerArchipelException;

	ArrayList getStockRoomPurchaseOrders(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException;

	ArrayList getStockRoomSuppliersPerProduct(long stockroomID, long productID) throws ServerArchipelException;

	StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException;

	StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	StockTransaction getStockTransactionForInquiryStock(long stockTransactionId) throws ServerArchipelException;

	StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException;

	String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	PersistentObject getStockValueAvgpp(long stockvalueavgppid) throws ServerArchipelException;

	PersistentObject getStockValueFifo(long stockvaluefifoid) throws ServerArchipelException;

	String getStockroomPassword(long stockRoomId) throws ServerArchipelException;

	long getSumOfQtyCounted(long stockReservationPerGradeID) throws ServerArchipelException;

	ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int relatedType) throws ServerArchipelException;

	StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;

	ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Same arguments as getPicked plus the boolean in, which sits between newItem and unique.
	 */
	long getTransitInOut(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean in, int unique, boolean defectItem) throws ServerArchipelException;

	/**
	 * customerOwned is a Boolean wrapper, so null compiles. The first seven arguments are the same
	 * list that stockInventoryCloseLocation takes, so both can be fed from one set of values.
	 */
	ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomId) throws ServerArchipelException;

	ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException;

	/**
	 * getUsedVolumNonUniqueSQ takes only the location ID, while this form adds alsoNonUnique.
	 */
	long getUsedVolum(long stockroomlocationid, boolean alsoNonUnique) throws ServerArchipelException;

	long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException;

	String getUserDescriptionForPurchaseOrderRepresentatives(long systemUserID) throws ServerArchipelException;

	ArrayList<StockValueDTO> getValuesForProducts(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException;

	long getWONumberForPL(long pickListID) throws ServerArchipelException;

	Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long stockRoomID) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long polID) throws ServerArchipelException;

	ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIn) throws ServerArchipelException;

	boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException;

	/**
	 * Returns boxed Long values; storeStockDefinitionItems takes a List<Long> for its items to
	 * update and a List<StockDefinitionPerItem> for its items to insert.
	 */
	List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException;

	/**
	 * The insert flag and the long result are the only signals of which path ran; po is typed as
	 * the PersistentObject base class.
	 */
	long insertUpdateLocationType(PersistentObject po, long parentID, boolean insert, boolean stockStore) throws ServerArchipelException;

	/**
	 * The size bounds are String codes and the piece value is a double, matching the size range
	 * used by getActualStockValueFifo.
	 */
	void inventoryWriteOffStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID, double pieceValue, String remark) throws ServerArchipelException;

	boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException;

	boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException;

	boolean isLocationDefinedAsStandard(StockQuantity oldStockQuantity) throws ServerArchipelException;

	boolean isLotReceived(long busUnit, long product, long size, String lotNumber) throws ServerArchipelException;

	boolean isPickListLineRelated(String tableName, long recordID) throws ServerArchipelException;

	boolean isPriorityFound(long workOrderLineID, int priority) throws ServerArchipelException;

	boolean isSalesNoteFromTruckLoad(long workOrderID) throws ServerArchipelException;

	void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException;

	StockRoomServicingBU loadSRBU(long stockRoomID, long processBU) throws ServerArchipelException;

	ArrayList loadStockRoomForScreen(StockRoom stockroom) throws ServerArchipelException;

	/**
	 * Twenty-one arguments, long runs of which share a type (four longs, four Strings, six
	 * booleans); any swap inside a run compiles. doTestRun is the last argument, and the method
	 * returns nothing, so test-run results can only come back through the CallbackObject.
	 */
	void moveStockProcess(CallbackObject sr, long minStockRoom, long maxStockRoom, long minStockLoc, long maxStockLoc, String minProduct, String maxProduct, String minSize, String maxSize, int stockType, int stockCondition, boolean stockCustRel, boolean stockCustOwn, long stockCustNo, boolean useOverflow, boolean newRelStock, boolean newOwnStock, boolean newGenStock, long newCustNo, long reasonCodeID, boolean doTestRun) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; uniqueItemsIDs is also raw, so the element types on both sides are
	 * fixed only by the implementation.
	 */
	ArrayList moveStockWithinStockroomProcessQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException;

	/**
	 * moveStockProcessCloseInventory takes this same argument list minus bGeneralStock and
	 * calledFromCheckInMonitor, so the two declarations must be kept aligned when either changes.
	 */
	void moveStockWithinStockroomProcess(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID, boolean overflowLocation, boolean changeGrade, QualityGrade newQualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor) throws ServerArchipelException;

	void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException;

	void processCompletePicking(long pickListID, long pickListLineID, int qtyPicked, boolean isPickedWithDifferences) throws ServerArchipelException;

	void processConfirmPicking(boolean isPickedWithDifferences, String uniqueitemprimaryID, int qtyPicked, long pickListID, long pickListLineID, long pickListLineLocationID) throws ServerArchipelException;

	void processWOForPickList(ArrayList workOrders) throws ServerArchipelException;

	/**
	 * Overload without a CallbackObject but with trailing validate and process flags; the next
	 * form takes a CallbackObject and has neither flag.
	 */
	ArrayList receiveIdCodesIntoStockPO(boolean forUnique, boolean isGenerate, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, ArrayList<String> idCodes, boolean validate, boolean process) throws ServerArchipelException;

	ArrayList receiveIdCodesIntoStockPO(CallbackObject progress, boolean forUnique, boolean isGenerate, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, ArrayList<String> idCodes) throws ServerArchipelException;

	/**
	 * The only method here taking a long[] of fabric charges. It also takes three Modification
	 * objects and returns typed PrintQueue entries, while the other receive methods return raw
	 * lists.
	 */
	ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification1, Modification modification2, Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, String lotNumber, long stockTransferLineID, boolean undoPickAndReturnToStock, long[] fabricCharges) throws ServerArchipelException;

	/**
	 * stockRoomLocations and quantities are both raw lists; how their entries correspond is
	 * decided by the implementation.
	 */
	ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException;

	ArrayList receiveItemsFromPushOrder(ArrayList<UniqueItem> uniqueitems, long stockRoomID) throws ServerArchipelException;

	void releasePickList(long pickListID) throws ServerArchipelException;

	/**
	 * isUpdate and updatePricesForOtherUsers are positional booleans in a row, so swapping them
	 * compiles.
	 */
	void saveManualPurchaseRequisition(PurchaseRequisition purchReq, boolean isUpdate, boolean updatePricesForOtherUsers) throws ServerArchipelException;

	void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException;

	void selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID) throws ServerArchipelException;

	/**
	 * newQuantity is a long and newPieceValue a double, set on the split off from the given
	 * StockValueFifo object.
	 */
	void splitStockValueFifo(StockValueFifo stockvaluefifo, long newQuantity, double newPieceValue, String newRemark) throws ServerArchipelException;

	/**
	 * customerOwned is a Boolean wrapper, so null is allowed by the type.
	 */
	boolean stockInventoryCloseLocation(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned) throws ServerArchipelException;

	void storeAllStandardLocationsPerProduct(ArrayList locationsPerProduct) throws ServerArchipelException;

	void storeStockDefinitionItems(long supplierID, List<Long> stockdefinitionItemsForUpdate, List<StockDefinitionPerItem> stockDefinitionItemsForInsert) throws ServerArchipelException;

	boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException;

	/**
	 * actualValue, actualQty and oldPieceValue are Strings while newPieceValue is a double, so
	 * callers pass some amounts as text and one as a number. canCommit is the last argument.
	 */
	void updateAvgPrices(CallbackObject progress, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException;

	void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException;

	void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int qty) throws ServerArchipelException;

	void updateStockDefinitionItems(long supplierID, ArrayList stockdefinitionItems) throws ServerArchipelException;

	void updateStockValueFifo(StockValueFifo stockvaluefifo) throws ServerArchipelException;

	StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException;

	/**
	 * Takes a raw Class, so any class compiles as the second argument; only the implementation
	 * decides which classes it handles.
	 */
	void genericDelete(long id, Class c) throws ServerArchipelException;

	boolean stockReservationExists(long mainStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long relatedCustomerID, boolean customerOwned, boolean includeModifications) throws ServerArchipelException;

	/**
	 * Size is given as a String range here, while getActualStockValueAvgpp takes a single size ID
	 * and a quality ID.
	 */
	ArrayList getActualStockValueFifo (long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;

	boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	ArrayList getActualStockValueAvgpp (long stockRoomID, long productID, long sizeID, long qualityID, long relCustomerID) throws ServerArchipelException;

	/**
	 * The size and grade ranges are String codes, used only when the matching allSizes or
	 * allGrades flag allows; that rule lives in the implementation.
	 */
	ArrayList getAllStockroomsStockValueAvgpp(long productID, long relCustomerID, int stockType, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode) throws ServerArchipelException;

	void lockPickListForWorkStation(long pickListID) throws ServerArchipelException;

	ArrayList getAllConfirmPickedItems(long pickListID) throws ServerArchipelException;

	ArrayList getStockRoomLocationTruck(long stockroomID,long truckID) throws ServerArchipelException;

	long getSumQtyNonUnique(long stockReservationPerID) throws ServerArchipelException;

	/**
	 * Takes the same first four arguments as the four-argument getAvailableLocations plus
	 * useStockRoomLocationArea, but returns a DTORemoteDataContainerInfo instead of the list.
	 */
	DTORemoteDataContainerInfo getSearchLocationDataContainer(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems, boolean useStockRoomLocationArea) throws ServerArchipelException;

	/**
	 * Takes the same (isNew, stockRoomId) pair as getAllStockLabels and getEmptyStockLabels.
	 */
	void fillTable(boolean isNew, long stockRoomId) throws ServerArchipelException;

	void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException;

	/**
	 * The only lookup here that takes several products at once, as a long[].
	 */
	ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException;

	/**
	 * CallbackObject is written with its full package name, but it is the same type imported at
	 * the top.
	 */
	void moveStockProcessCloseInventory(obvatia.callback.CallbackObject progress, long stockRoomLocationID, boolean moveComplete, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerNumber, long newLocType, long newStockRoomLocation, boolean overflowLocation, boolean changeGrade, QualityGrade newQualityGrade, long reasonCodeID, boolean testrun, ArrayList uniqueItems, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService) throws ServerArchipelException;

	void updateDateLastInvCheck(long stockRoomLocationID) throws ServerArchipelException;

	ArrayList getStockRoomAreaCodes(long stockRoomId) throws ServerArchipelException;

	/**
	 * Returns a single PickList built for one business unit, stockroom, area code and mobile
	 * device ID.
	 */
	PickList generateUniqueOptimizedPickListFromPool( long businessUnitID, long stockRoomID, String areacode ,long mobileDeviceID) throws ServerArchipelException;

	ArrayList getDynamicPickListCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getPickListInfoForAssignPDA(long plId) throws ServerArchipelException;

	void updatePickListAfterAssignToPDA(long plId, long mobileDeviceId) throws ServerArchipelException;

	void updatePickListAfterCancel(long plId) throws ServerArchipelException;

	/**
	 * release and updateTimestamp are adjacent booleans after the PickList, so their order must be
	 * kept by hand.
	 */
	void updateInProcessAtWorkstation(PickList pickList, boolean release ,boolean updateTimestamp) throws ServerArchipelException;

	ArrayList getAllPLLOriginForPickList(long pickListID) throws ServerArchipelException;

	ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException;

	ArrayList getPickListLinesItemsFromStock(long pickListID,boolean areaCode) throws ServerArchipelException;

	/**
	 * Declares StockRoomLockedException next to ServerArchipelException, so a caller can name that
	 * outcome in its own catch clause. releaseStockRoomForPRGeneration takes the same stockroom
	 * ID.
	 */
	void lockStockRoomForPRGeneration(long stockRoomID) throws StockRoomLockedException, ServerArchipelException;

	void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException;

	/**
	 * diff is a signed long applied against the given StockQuantity object.
	 */
	void updateStockDifference(StockQuantity stockQuantity, long diff) throws ServerArchipelException;

	ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID,SelectionCriteria sc, long productID, boolean allProducts) throws ServerArchipelException;

	ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException;

	ArrayList getSupplierProduct(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException;

	/**
	 * year is a plain int; no range is enforced by the signature.
	 */
	ArrayList getStockroomNonBusinessDaysCollection(long stockRoomID, int year) throws ServerArchipelException;

	void storeAllNonBusinessDaysForStockroom(ArrayList list) throws ServerArchipelException;

	long getQuantityPickableForCustomerRelatedWOL(long workOrderlineID, boolean billToCustomerRelated, long customerID, long productID, long sizeID, boolean nonUnique)throws ServerArchipelException;

	/**
	 * Same argument list as the longer getAvailableStock, prefixed with the work order line ID.
	 */
	long getQuantityPickableForWOL(long workOrderlineID, long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif,long debtorOrMasterAccountID, boolean isBillToCustomer,long prefferedStockroomID,int originWO,boolean woForWearers)throws ServerArchipelException;

	ArrayList<OOSAction> getAllOOSActions() throws ServerArchipelException;

	/**
	 * gradeCategory is an int code, the only filter besides the two IDs.
	 */
	void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID,int gradeCategory) throws ServerArchipelException;

	ArrayList getAllSuppliers(long stockRoomID) throws ServerArchipelException;

	ArrayList<PurchaseOrderLineDetail> getPurchaseOrderLineDetails(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException;

	/**
	 * Takes the lines returned by getCheckinPutAwayLines together with the stockroom and check-in
	 * location objects.
	 */
	void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, long stockReservationPerGradeID, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException;

	/**
	 * Unlike the PSFM variant, this takes no productID but adds processingBusinessUnitID. Here
	 * preWash comes before departmentID.
	 */
	DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService( long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise ) throws ServerArchipelException;

	/**
	 * Takes productID and prewash but no wearer, department or merchandise type, and returns the
	 * same DTOWorkOrderDelivery type as the two expected-date calculators.
	 */
	DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID, long customerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash ) throws ServerArchipelException;

	/**
	 * Returns the date as a primitive long computed from a WorkOrder object, not as a
	 * DTOWorkOrderDelivery like the other date calculators.
	 */
	long computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException;
}
