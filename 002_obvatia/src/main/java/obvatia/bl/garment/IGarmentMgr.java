/*
 * Declares the remote contract of the garment manager, covering wearers and their employments,
 * wearer inventory lines, emblem templates, work orders, prices and item flags. Only signatures
 * appear here, so all behaviour belongs to implementations. Callers pass plain ids,
 * SelectionCriteria filters or whole persistent objects, and they get back domain objects, raw
 * collections or data-container descriptors. Every method declares ServerArchipelException as its
 * way to report failure.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

/**
 * What the client asks of the garment manager (through the remote bridge).
 */
public interface IGarmentMgr {

	long addEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException;

	long addWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException;

	/**
	 * Takes the same inventory line as addWearerInventory together with a
	 * DTOPhaseOutWearerInventory, and it also returns a long.
	 */
	long addWearerInventoryWithProductConversion(WearerInventory wearerInventory, DTOPhaseOutWearerInventory dTOPhaseOutWearerInventory) throws ServerArchipelException;

	/**
	 * Works on a wearer inventory id and an int count, unlike attachOrRemoveFlagUniqueItem, which
	 * takes the whole WearerInventory and its Wearer.
	 */
	void attachDecreaseFlagNonUniqueItem(long wearerInId, int qtyDecrease) throws ServerArchipelException;

	/**
	 * isSwitchToInTransfer is a boxed Boolean, so a caller can pass null as a third state besides
	 * true and false. isMaxInventoryToBeModified is a primitive, so it is always true or false.
	 */
	void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean isMaxInventoryToBeModified, Boolean isSwitchToInTransfer, Wearer wearer) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList whose element type is not declared, so callers must cast each
	 * element.
	 */
	ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException;

	void deleteWearerEmploymentAndWearer(long wearerEmploymentID) throws ServerArchipelException;

	void deleteWearerInventory(long wearerInventoryId) throws ServerArchipelException;

	Object destroyWorkOrderSRCDataContainer() throws ServerArchipelException;

	boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Answers with a long rather than a boolean for the given wearer, product, size and finishing
	 * method.
	 */
	long existNotCompletedWorkOrderForWearerInventory(long wearerId, long productId, long sizeId, long finishingId) throws ServerArchipelException;

	/**
	 * Returns a String rather than a boolean. It takes the customer, wearer and employment ids
	 * together with the product, size and finishing method.
	 */
	String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearerID, long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

	boolean existsWearerInvoiceCategory(long customerID, long productID, String code) throws ServerArchipelException;

	boolean existsWorkOrderLineForWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException;

	/**
	 * genericGetAll, genericLoad and genericDelete choose the persistent type through the Class
	 * argument, while genericCreate and genericStore take the object itself. Results come back as
	 * a PersistentObject or a raw list and must be cast by the caller.
	 */
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;

	PersistentObject genericLoad(long iD, Class c) throws ServerArchipelException;

	long genericCreate(PersistentObject po) throws ServerArchipelException;

	void genericStore(PersistentObject po) throws ServerArchipelException;

	void genericDelete(long id, Class c) throws ServerArchipelException;

	Wearer getAllWearerInfo(long wearerId) throws ServerArchipelException;

	Collection getAllWearerInventorys(SelectionCriteria conditions) throws ServerArchipelException;

	Collection getAllWearersForExtendedSearch(SelectionCriteria sc, boolean changeAllowed) throws ServerArchipelException;

	ArrayList getAllWorkOrders(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWorkOrdersForSearchField(Object parent, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins, int typeOfGarments) throws ServerArchipelException;

	EmblemTemplate getDefaultEmblemTemplate(long customerId, long productId, long finishingMethodId) throws ServerArchipelException;

	WearerEmployment getDetailWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplate(long templateID) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long wearerId, long employmentId, long productId, long sizeId, long fmId) throws ServerArchipelException;

	EmblemTemplateLine getEmblemTemplateLine(long id) throws ServerArchipelException;

	int getNrOfReturnedItems(long workOrderID) throws ServerArchipelException;

	ArrayList getOutstandingWO(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException;

	SoundConfiguration getSoundConfigurationForEvent(String category, String event) throws ServerArchipelException;

	/**
	 * Takes a boxed Long, unlike the primitive long of getDetailWearerEmployment, so a null id
	 * compiles here.
	 */
	WearerEmployment getWearerEmployment(Long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Returns a DTORemoteDataContainerInfo rather than the employments themselves, and it receives
	 * the onlyActive switch and the SelectionCriteria along with the customer id.
	 */
	DTORemoteDataContainerInfo getWearerEmploymentsDataContainer(long customerID, boolean onlyActive, SelectionCriteria sc) throws ServerArchipelException;

	WearerFunction getWearerFunctionInventoryAndPrice(long wearerFunctionID) throws ServerArchipelException;

	Wearer getWearerInfo(long wearerID) throws ServerArchipelException;

	WearerInventory getWearerInventoryAndEmployment(long wearerInventoryId) throws ServerArchipelException;

	ArrayList getWorkOrderLinesAmounts(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Receives the same status codes, origins and garment type as getAllWorkOrdersForSearchField.
	 * It takes a CallbackObject instead of an Object parent and returns a
	 * DTORemoteDataContainerInfo instead of a list.
	 */
	DTORemoteDataContainerInfo getWorkOrderSRCDataContainer(CallbackObject callbackObject, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins, int typeOfGarments) throws ServerArchipelException;

	boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException;

	/**
	 * The item code is an untyped Object and the inscan date is a long, not the java.sql.Date used
	 * elsewhere in this interface. With twelve positional parameters, argument order at call sites
	 * needs care.
	 */
	UniqueItemNonPool makeUniqueCustomerOwnedItem(long customerID, long wearerEmploymentID, long productID, long sizeDefID, long fmID, Object idCode, boolean fromOutscanSortBatch, long inscanDate, boolean noAction, boolean onlyOutScan, BusinessUnit businessUnit, long garmentBatchID) throws ServerArchipelException;

	/**
	 * This is the only generic-typed parameter in the interface, so the list must hold Wearer
	 * objects.
	 */
	void sendEmailWearerCredentials(ArrayList<Wearer> wearers) throws ServerArchipelException;

	void updateEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException;

	void updateWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException;

	ArrayList getAllPrices(long wearerInventoryID, String priceType) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject first, like getWorkOrderSRCDataContainer. It also takes the target
	 * wearer, finishing method, reason code and flag, plus switches for changeToCOG and for
	 * checking outstanding work orders.
	 */
	void moveWearerInventory(CallbackObject callbackObject, long wearerInventoryID, long toWearerID, long finishingMethodID, boolean changeToCOG, long reasonCodeID, long flagID, boolean checkOutstandingWorkOrders) throws ServerArchipelException;

	void moveWearerToCustomer(long wearerID, long toCustomerID) throws ServerArchipelException;

	/** Orders for the wearer what the inventory lines still lack (WorkOrderGenerator): the work orders generated. */
	ArrayList generateWorkOrders(CallbackObject callbackObject, Wearer wearer, String customerReference, Date orderedByCustomerDate, Date requestedDate,
			ReasonCode reasonCode, int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, boolean allowPhasedDelivery,
			ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, long onlyProductID, int onlyMaxInv, String remark, int startRent, Date startRentDate,
			ArrayList wearerInventories, long processingStockRoomID, boolean workOrderExpress, long priorityID, long workOrderReferenceNumberID,
			long businessUnitID, String opportunity, long expectedDate, boolean createWoPerInventoryLine) throws ServerArchipelException;

	/** The web service's work order for the wearer employment (WorkOrderGenerator): the first one generated, or null. */
	WorkOrder generateWorkOrderFromWEBService(long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery,
			boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, int deliverFrom, long priorityID) throws ServerArchipelException;

	/** The web site's work orders for the wearer employment (WorkOrderGenerator), approved as the server's WEARERWEB licence says: the work orders and messages. */
	ArrayList generateWorkOrderFromWEBSiteOnlyOnTrans(boolean transCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark,
			boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, long productIDOnly, long priorityID,
			boolean isStartedFromWearerPortal, long webUserId) throws ServerArchipelException;
}
