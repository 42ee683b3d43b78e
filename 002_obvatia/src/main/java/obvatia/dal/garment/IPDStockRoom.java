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

	boolean canDeleteStockRoomLocationType(long id, long id1) throws ServerArchipelException;

	int canDeleteStockRoomSupplier(long id, long id1) throws ServerArchipelException;

	double determineCurrentAveragePurchasePrice(long id) throws ServerArchipelException;

	boolean existDefectItemsInStock(long id) throws ServerArchipelException;

	void fillTable(boolean flag, long id) throws ServerArchipelException;

	long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique) throws ServerArchipelException;

	long getActualStockPerStandardLocation(long id, long id1, boolean flag, long id3) throws ServerArchipelException;

	ArrayList getAllLocationTypesPerStockroom(long id, boolean flag) throws ServerArchipelException;

	ArrayList getAllLocationTypesStockroom(long id) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoom(long id, boolean flag, long id2, SelectionCriteria selectionCriteria, boolean flag4) throws ServerArchipelException;

	ArrayList<OOSRestriction> getAllRestrictions(long id) throws ServerArchipelException;

	List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long id, long id1) throws ServerArchipelException;

	ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList arrayList) throws ServerArchipelException;

	ArrayList getAllSizesPerStockRoom(ArrayList arrayList, boolean flag) throws ServerArchipelException;

	ArrayList getAllStockLabels(boolean flag, long id) throws ServerArchipelException;

	ArrayList getAllStockRoomsByPriorities(SelectionCriteria selectionCriteria, BusinessUnit businessUnit, boolean flag) throws ServerArchipelException;

	ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int value) throws ServerArchipelException;

	ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String text, String text1, long id) throws ServerArchipelException;

	ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean flag, boolean flag2) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long id, long id1) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByOrManagedByBU(long id, BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long id, long id1) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long id) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByUserGroupForCombo(long id, BusinessUnit businessUnit) throws ServerArchipelException;

	ArrayList getAllStockRoomsTOM(int value, long id) throws ServerArchipelException;

	ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long id) throws ServerArchipelException;

	ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long id) throws ServerArchipelException;

	ArrayList getAllSuppliers(long id) throws ServerArchipelException;

	long getAllocations(long id, long id1, long id2, long id3, long id4, boolean flag, boolean flag6, boolean flag7) throws ServerArchipelException;

	ArrayList<StockLabels> getAutoPrintPerStockroom(long id, String text) throws ServerArchipelException;

	ArrayList getAvailableLocationTypesStockroom(long id) throws ServerArchipelException;

	StockRoom getDefaultStockroomForPLPC(long id, long id1, long id2, long id3, long id4, boolean flag, int value) throws ServerArchipelException;

	StockRoom getDefaultStockroomForPLPC(long id, long id1, long id2, long id3, long id4, boolean flag, long id6) throws ServerArchipelException;

	StockRoom getDefaultStockroomForReturnEmblem(long id, long id1, long id2) throws ServerArchipelException;

	ArrayList getEmptyStockLabels(boolean flag, long id) throws ServerArchipelException;

	ArrayList getEmptyStockroomOOSActions(long id) throws ServerArchipelException;

	PersistentObject getLocationTypeStockroom(long id, long id1) throws ServerArchipelException;

	DTOBusinessUnit getManagedByBUForStockRoom(long id) throws ServerArchipelException;

	Workstation getPRGenLockingWorkstation(long id, long id1) throws ServerArchipelException;

	long getPicked(long id, long id1, long id2, long id3, long id4, boolean flag, int value, boolean flag7) throws ServerArchipelException;

	long getPlantForStockroom(long stockRoomID) throws ServerArchipelException;

	ArrayList getProdPerStockRoomDefineSupp(long id, boolean flag, long id2, SelectionCriteria selectionCriteria, long id4, boolean flag5) throws ServerArchipelException;

	PersistentObject getProductPerStockRoom(long id, boolean flag, long id2, long id3) throws ServerArchipelException;

	StockValueDTO getProductValue(ArrayList arrayList, long id) throws ServerArchipelException;

	ArrayList getStockRoomAreaCodes(long id) throws ServerArchipelException;

	ArrayList getStockRoomSuppliersPerProduct(long id, long id1) throws ServerArchipelException;

	StockRoom getStockRoomWithHigherPriorityForWOL(long id, long id1) throws ServerArchipelException;

	StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long id) throws ServerArchipelException;

	String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	String getStockroomPassword(long stockRoomID) throws ServerArchipelException;

	long getTransitInOut(long id, long id1, long id2, long id3, long id4, boolean flag, boolean flag6, int value, boolean flag8) throws ServerArchipelException;

	boolean hasCheckInLocation(long id, int value) throws ServerArchipelException;

	long insertUpdateLocationType(PersistentObject persistentObject, long id, boolean flag, boolean flag3) throws ServerArchipelException;

	boolean isAutoPrintStockReceptionSticker(long id, String text, int value, boolean flag) throws ServerArchipelException;

	boolean isBUServicingStockroom(long stockRoomID, Long businessUnitID) throws ServerArchipelException;

	boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException;

	ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException;

	Object releaseStockRoomForPRGeneration(long id) throws ServerArchipelException;

	void removeLocationTypeStockroom(long id, long id1) throws ServerArchipelException;

	void removeSupplier(long id, long id1) throws ServerArchipelException;

	boolean supplierProductDefined(long id, long id1) throws ServerArchipelException;

	void updateStockLabels(ArrayList arrayList) throws ServerArchipelException;

	void updateStockroomOOSActions(ArrayList arrayList, boolean flag) throws ServerArchipelException;
}
