/*
 * Binds IPersistenceDelegate to StockRoom and gathers the stock room queries and updates. These
 * cover stock figures per item; stock room lists for business units, plants and users; location
 * types, suppliers, stock labels and OOS actions; and the PR generation pair
 * getPRGenLockingWorkstation and releaseStockRoomForPRGeneration. Most lookups key on a long stock
 * room id. List results are raw ArrayList except where an element type is declared, and every call
 * can throw the checked ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDStockRoom extends IPersistenceDelegate<StockRoom> {

	/**
	 * Returns a boolean, while canDeleteStockRoomSupplier below returns an int, so the two checks
	 * are not read the same way.
	 */
	boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) throws ServerArchipelException;

	int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	/**
	 * srpgId is the only key, and the price comes back as a double.
	 */
	double determineCurrentAveragePurchasePrice(long srpgId) throws ServerArchipelException;

	boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException;

	/**
	 * isNew and the stock room id are the only inputs and nothing is returned, so any effect shows
	 * only in stored data.
	 */
	void fillTable(boolean isNew, long stockRoomId) throws ServerArchipelException;

	/**
	 * The two trailing booleans, storeNonUniquePerLocation and onlyNotUnique, are adjacent and of
	 * one type, so swapping them at a call site compiles unnoticed.
	 */
	long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique) throws ServerArchipelException;

	long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException;

	ArrayList getAllLocationTypesPerStockroom(long stockRoomID, boolean locationOverflowPick) throws ServerArchipelException;

	ArrayList getAllLocationTypesStockroom(long stockRoomID) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException;

	ArrayList<OOSRestriction> getAllRestrictions(long oosActionID) throws ServerArchipelException;

	/**
	 * One of the few typed returns here: a List<ProductPerStock> rather than a raw ArrayList.
	 */
	List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productID, long stockroomID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of stock definition items and returns a raw one; the compiler checks
	 * neither element type.
	 */
	ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException;

	ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException;

	ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException;

	/**
	 * Even with justFirstRecord set, the result is an ArrayList, so a caller wanting one stock
	 * room reads its first element and must handle an empty list.
	 */
	ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit businessUnit, boolean justFirstRecord) throws ServerArchipelException;

	ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Plants are passed here as String bounds, whereas getAllStockRoomsLinkedToPlant takes a Plant
	 * object.
	 */
	ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlant, String toPlant, long userID) throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customer_id, long product_id) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockroomID) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException;

	/**
	 * Overloads the one-argument form above by adding a BusinessUnit. Java chooses between the two
	 * by argument count.
	 */
	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException;

	ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	/**
	 * Same key and typed result as getAllStockroomOOSActions; the two differ by name only.
	 */
	ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockRoomID) throws ServerArchipelException;

	ArrayList getAllSuppliers(long stockRoomID) throws ServerArchipelException;

	/**
	 * getAllocations, getPicked and getTransitInOut share the leading stock room, customer,
	 * product, size and grade ids. The uniqueness flag is a boolean here but an int in the other
	 * two, so a boolean passed to those does not compile.
	 */
	long getAllocations(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean unique, boolean defectItem) throws ServerArchipelException;

	ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomID, String dialogCode) throws ServerArchipelException;

	ArrayList getAvailableLocationTypesStockroom(long stockRoomID) throws ServerArchipelException;

	StockRoom getDefaultStockroomForPLPC(long customer, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, int businessUnitID) throws ServerArchipelException;

	/**
	 * The two getDefaultStockroomForPLPC overloads differ only in businessUnitID being int or
	 * long. Java binds an int argument to the int version and a long argument to this one, so an
	 * int never widens into the long version.
	 */
	StockRoom getDefaultStockroomForPLPC(long customer, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, long businessUnitID) throws ServerArchipelException;

	StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID, long qualitygradeID) throws ServerArchipelException;

	ArrayList getEmptyStockLabels(boolean isNew, long stockroomID) throws ServerArchipelException;

	ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException;

	PersistentObject getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException;

	DTOBusinessUnit getManagedByBUForStockRoom(long stockroomID) throws ServerArchipelException;

	/**
	 * Forms a pair with releaseStockRoomForPRGeneration, which takes only the stock room id and
	 * returns an untyped Object.
	 */
	Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationID) throws ServerArchipelException;

	long getPicked(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean isNewGarment, int unique, boolean defectItem) throws ServerArchipelException;

	long getPlantForStockroom(long stockRoomID) throws ServerArchipelException;

	/**
	 * Takes the five arguments of getAllProductsPerStockRoom in the same order, with productID
	 * inserted before allProducts.
	 */
	ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts) throws ServerArchipelException;

	PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException;

	/**
	 * prodList is raw; the result is one StockValueDTO for the whole list and the given supplier.
	 */
	StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException;

	ArrayList getStockRoomAreaCodes(long stockRoomId) throws ServerArchipelException;

	ArrayList getStockRoomSuppliersPerProduct(long stockroomID, long productID) throws ServerArchipelException;

	StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException;

	StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	String getStockroomPassword(long stockRoomID) throws ServerArchipelException;

	long getTransitInOut(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean isNewGarment, boolean in, int unique, boolean defectItem) throws ServerArchipelException;

	boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException;

	/**
	 * Takes a PersistentObject, so any persistent type compiles here; the insert and stockStore
	 * flags and the parent id are the other inputs, and a long comes back.
	 */
	long insertUpdateLocationType(PersistentObject persistentObject, long parentID, boolean insert, boolean stockStore) throws ServerArchipelException;

	boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException;

	boolean isBUServicingStockroom(long stockRoomID, Long businessUnitID) throws ServerArchipelException;

	/**
	 * The two isBUServicingStockroom overloads differ by Long versus long. A primitive long binds
	 * to this version and a Long object binds to the other without unboxing. Only the Long version
	 * can receive null.
	 */
	boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException;

	ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException;

	Object releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException;

	void removeLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException;

	void removeSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException;

	void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException;

	/**
	 * addMode is the only flag, and the list is raw.
	 */
	void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException;

	/**
	 * The ids are split by two booleans: business unit, stock room and customer come first, then
	 * product and size definition after customerOwned and withGeneralStock. Adjacent longs can
	 * therefore be swapped unnoticed; priority is the only int.
	 */
	long getAvailableStock(long businessUnitID, long stockRoomID, long customerID, boolean customerOwned, boolean withGeneralStock, long productID,
			long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean withModifications) throws ServerArchipelException;

	/**
	 * Keys on a stock definition per item id rather than on a stock room id, unlike most methods
	 * here.
	 */
	ArrayList getInternalSupplyChainStockRoomCodes(long stockDefinitionPerItemID) throws ServerArchipelException;
}
