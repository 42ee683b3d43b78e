/*
 * Serves stockroom operations to clients. Each public method either forwards its arguments to one
 * of the persistent delegate fields (the pd* objects), to StockRoomService, DeliveryService or
 * ScanService, or fetches a processing bean through Main.getBean for longer jobs. Those jobs
 * include moving stock, pick lists, purchase requisitions and orders, check-in and delivery-date
 * calculation. Calls share only the database, the session from getSession (workstation, business
 * unit, locale) and one remote data container that getSearchLocationDataContainer registers and
 * destroySearchLocationDataContainer removes under the same name. Writes commit either through
 * doCommit on AbsTransactional or through explicit Transaction.commit calls, some of them part-way
 * through a long loop. Pick lists need lockPickListForWorkStation before releasePickList, which
 * clears the workstation that the lock stored.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.ExportPOKardexShuttle;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.DeliveryService;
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
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.GeneratePurchaseOrdersFromPurchaseRequisitions;
import obvatia.dal.garment.IPDBackOrderAllocationWOL;
import obvatia.dal.garment.IPDInternalSupplyChain;
import obvatia.dal.garment.IPDOOSAction;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDPOLineConfirmation;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderApproval;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseOrderLineDetail;
import obvatia.dal.garment.IPDPurchaseOrderStockTransaction;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStandardLocationPerSize;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockValueAvgpp;
import obvatia.dal.garment.IPDStockValueFifo;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblemReservation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.LinkPurchaseRequisitionsToReplenishmentPOProcessing;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.PurchaseRequisitionProcessing;
import obvatia.dal.garment.SelectPurchaseRequisitionAlternativeSupplierProcessing;
import obvatia.dal.garment.SelectPurchaseRequisitionAlternativeSupplierProductProcessing;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.dto.DTOPrintQueue;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.StockRoomLockedException;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose scoped proxy subclasses the class itself
 * (ScopedProxyMode.TARGET_CLASS). It carries AbsTransactional at type level as the default, and
 * many methods override that default with doCommit, propagation or throwToClient settings of their
 * own. It extends GenericManager, which supplies the getSession and self calls used below, and
 * implements IStockRoomMgr, from which the Override-marked methods come.
 */
@Service

/**
 * Handles product stock in stockroom
 */
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockRoomMgr extends GenericManager implements IStockRoomMgr {
	//Persistent Delegate Objects
	private transient IPDStockRoom 					pdStockRoom;
	/**
	 * Every pd* field is a persistent delegate, and the methods here reach the stored stockroom,
	 * stock, pick-list and purchasing data through them. They are transient, so Java serialization
	 * of the manager leaves them out.
	 */
	private transient IPDStockRoomServicingBU 		pdStockRoomServicingBU;
	private transient IPDStockRoomLocation 			pdStockRoomLocation;
	private transient IPDStockDefinitionPerItem 	pdStockDefinitionPerItem;
	private transient IPDStockQuantity 				pdStockQuantity;
	private transient IPDStockReservationPerGrade 	pdStockReservationPerGrade;
	private transient IPDWorkOrderLineReservation 	pdWorkOrderLineReservation;
	private transient IPDPlant						pdPlant;
	private transient IPDProduct					pdProduct;
	private transient IPDWorkOrderLine				pdWorkOrderLine;
	private transient IPDUniqueItem					pdUniqueItem;
	private transient IPDReceiveInStockHistory		pdReceiveInStockHistory;
	private transient IPDStandardLocationPerProduct	pdStandardLocationPerProduct;
	private transient IPDStandardLocationPerSize	pdStandardLocationPerSize;
	private transient IPDPurchaseOrderHeader		pdPurchaseOrderHeader;
	private transient IPDPurchaseOrderLine			pdPurchaseOrderLine;
	private transient IPDQualityGrade				pdQualityGrade;
	private transient IPDIssueHistory 				pdIssueHistory;
	private transient IPDOutOfStockHistory 			pdOutOfStockHistory;
	private transient IPDStockValueFifo 			pdStockValueFifo;
	private transient IPDSupplier					pdSupplier;
	private transient IPDStockTransaction			pdStockTransaction;
	private transient IPDWearerEmployment			pdWearerEmployment;
	private transient IPDWearerInventory			pdWearerInventory;
	private transient IPDCustomer					pdCustomer;
	private transient IPDStockValueAvgpp 			pdStockValueAvgpp;
	private transient IPDStockTransferHeader		pdStockTransferHeader;
	private transient IPDSupplierProduct			pdSupplierProduct;
	private transient IPDPickList					pdPickList;
	private transient IPDPickListLine				pdPickListLine;
	private transient IPDPickListLineOrigin			pdPickListLineOrigin;
	private transient IPDPickListLineLocation		pdPickListLineLocation;
	private transient IPDWorkOrder					pdWorkOrder;
	private transient IPDWorkstation 				pdWorkstation;
	private transient IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
	private transient IPDReasonCode 				pdReasoncode;
	private transient IPDNonBusinessDay 			pdNonBusinessDay;
	private transient IPDInternalSupplyChain 		pdInternalSupplyChain;
	private transient IPDBackOrderAllocationWOL 	pdBackOrderAllocationWOL;
	private transient IPDBusinessUnit 				pdBusinessUnit;
	private transient IPDOOSAction 					pdOOSAction;
	private transient IPDPurchaseOrderStockTransaction 	pdPurchaseOrderStockTransaction;
	private transient IPDEmployee 					pdEmployee;
	private transient IPDPurchaseOrderApproval 		pdPurchaseOrderApproval;
	private transient IPDOrderPriority 				pdOrderPriority;
	private transient IPDCountry 					pdCountry;
	private transient IPDPOLineConfirmation 		pdPOLineConfirmation;
	private transient IPDPurchaseOrderLineDetail 	pdPurchaseOrderLineDetail;	
	private transient IPDTruck 						pdTruck;
	/**
	 * Holds the shared stock logic that several methods hand off to: receiving items, choosing the
	 * transaction type, available stock, grade reservations, and the non-unique-per-location
	 * setting that is injected into several delegate queries.
	 */
	private transient StockRoomService				stockRoomService;
	/**
	 * Used in this class only by receiveItemsFromPushOrder, to look up the status that items must
	 * carry before they are received.
	 */
	private transient DeliveryService				deliveryService;
	/**
	 * Used by receiveIdCodesIntoStockPO to test whether an ID code already exists for the business
	 * unit and whether it is valid for a stock transfer.
	 */
	private transient ScanService					scanService;
	


	/**
	 * Gets all Business Units defined for this stockroom
	 * 
	 * @param stockroomid Stockroom id
	 * @return Collection of business units
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllBusinessUnits(long stockroomid)
			throws ServerArchipelException {
		// Answers straight from the servicing-business-unit delegate for the one stockroom;
		// nothing is filtered or sorted here.
		return pdStockRoomServicingBU.loadAllBU(stockroomid);
	}

	/**
	 * Get all Stockroom locations that are available(nor Red or not occupied by others)
	 * @param sc Selection Criteria
	 * @param selectJustNeeded
	 * @return Collection of stockroom locations
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException{
		// This overload passes no already-selected locations; the four-argument overload further
		// down, which getSearchLocationDataContainer uses, adds that list and a receive flag.
		return pdStockRoomLocation.getAvailableLocations(sc, selectJustNeeded);
	}

	/**
	 * Gets used volum for specified location
	 * @param stockroomlocationid stockroomlocation to be checked
	 * @param alsoNonUnique
	 * @return used volum for stockroomLocation
	 * @throws ServerArchipelException
	 */
	@Override
	public long getUsedVolum(long stockroomlocationid, boolean alsoNonUnique) throws ServerArchipelException{
		// Both arguments go unchanged to the location delegate. getUsedVolumNonUniqueSQ further
		// down asks the same delegate for the separate non-unique figure.
		return pdStockRoomLocation.getUsedVolum( stockroomlocationid, alsoNonUnique);
	}

	/**
	 * Gets all information for Stockroomlocation (Location type,Stock,products ...) 
	 * @param stockRoomLocationID 
	 * @param showZeroQty
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllProductsPerStockRoomLocation (long stockRoomLocationID, boolean showZeroQty) throws ServerArchipelException {
		// Both arguments go unchanged to the location delegate, which builds the location type,
		// stock and product rows.
		return pdStockRoomLocation.getAllProductsPerStockRoomLocation(stockRoomLocationID,showZeroQty);
	}

	/**
	 * Gets all products for given stockroom
	 * 
	 * @param stockroomID
	 * @param laundryOwned
	 * @param customerRelatedID
	 * @param sc
	 * @param allProducts
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc,  boolean allProducts) throws ServerArchipelException{
		// All five filters are forwarded unchanged. The single-product counterpart below keeps the
		// same stockroom, ownership and related-customer keys.
		return pdStockRoom.getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID,sc,allProducts);
	}

	/**
	 * Narrows getAllProductsPerStockRoom to one product ID instead of selection criteria and
	 * returns the single match as a PersistentObject.
	 */
	@Override
	public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException {
		return pdStockRoom.getProductPerStockRoom(stockroomID, laundryOwned, customerRelatedID, productID);
	}

	/** 
	 * Gets all sizes assigned to stock identified by the sizedefinition
	 * @param stockDefinitionItems Collection of {@link StockDefinitionPerItem} 
	 * @param perGrade
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems,boolean perGrade) throws ServerArchipelException{
		// The caller supplies the stock definition items; perGrade is forwarded so the delegate
		// can split the size rows by grade.
		return pdStockRoom.getAllSizesPerStockRoom(stockDefinitionItems,perGrade);
	}

	/**
	 * Deletes stockquantity guarding against stock existant
	 * @param stockReservationPerGradeID
	 * @param stockRoomLocationID
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void deleteStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException{
		// Whether removal is allowed while stock remains is decided inside the quantity delegate;
		// this method only forwards the grade reservation and location and commits on return.
		pdStockQuantity.removeStockQuantity(stockReservationPerGradeID,stockRoomLocationID);
	}

	/**
	 *  Get all unique items on specified stockdefinition
	 * @param stockDefinitionPerItemID Id for stockdefinitionperitem that is to be searched for 
	 * @return A collection of {@link UniqueItem}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException{
		// Lookup keyed only by the stock definition per item ID; no selection criteria apply,
		// unlike the reservation query below.
		return pdStockDefinitionPerItem.getUniqueItemsPerStock(stockDefinitionPerItemID);
	}

	/**
	 * Get workorder reservations per grade for specified stockdefinition
	 * @param stockDefinitionPerItemID Id for stockdefinition to be searched for
	 * @param sc SelectionCriteria for filtering the output collection
	 * @return A collection of {@link WorkOrderLineReservation}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException{
		// The selection criteria are forwarded to filter the reservation rows of the one stock
		// definition.
		return pdStockDefinitionPerItem.getWorkOrderReservationsPerStock(stockDefinitionPerItemID,sc);
	}

	/**
	 * Get workorder reservations that are on the transit stock
	 * @param stockDefinitionPerItem  {@link StockDefinitionPerItem} 
	 * @param transitIn
	 * @return Collection of {@link WorkOrderLineReservation}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIn) throws ServerArchipelException{
		// Takes the whole StockDefinitionPerItem object rather than its ID; transitIn picks the
		// inbound or outbound transit side.
		return pdStockDefinitionPerItem.getWorkOrderReservationsPerStockTransitItems(stockDefinitionPerItem,transitIn);
	}

	/**
	 * This and existStandardLocations below are single product-delegate queries keyed by product
	 * ID alone.
	 */
	@Override
	public boolean existItemsInStock(long productID) throws ServerArchipelException {
		return pdProduct.existItemsInStock(productID);
	}

	@Override
	public boolean existStandardLocations(long productID) throws ServerArchipelException {
		return pdProduct.existStandardLocations(productID);
	}

	/**
	 * Gets reservations for workorderline grouped per stockroom
	 * @param workOrderLineID Id for workOrderline to search for
	 * @param billToRelatedCustomerNo
	 * @param customerID
	 * @param prodIDfilter
	 * @param sizeIDfilter
	 * @return Collection of {@link WorkOrderLineReservation}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToRelatedCustomerNo, long customerID, long prodIDfilter, long sizeIDfilter) throws ServerArchipelException{
		// Adds one argument the caller does not give:
		// stockRoomService.isStoreNonUniquePerLocation(), read on every call and slotted before
		// the two filters. The reservation rows therefore follow the current per-location setting
		// for non-unique stock.
		return pdWorkOrderLine.getReservationsPerWorkOrderLine(workOrderLineID,billToRelatedCustomerNo,customerID,stockRoomService.isStoreNonUniquePerLocation(),prodIDfilter,sizeIDfilter);		
	}

	@Override
	public int getAvailableUniqueStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException{
		// All eight arguments are forwarded in order to the quantity delegate's
		// getAvailableStockQuantity. subtractReserved and qtyWithModifications travel unchanged.
		return pdStockQuantity.getAvailableStockQuantity(stockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned, relatedCustomerID, qtyWithModifications, subtractReserved);
	}

	/**
	 * Receives one item into stock in two steps. First the quality grade is loaded, so
	 * stockRoomService.findTransactionType can pick the stock transaction type from that grade and
	 * the undoPickAndReturnToStock flag. Then everything goes to
	 * stockRoomService.receiveItemIntoStock, which returns the print queues of the receive. The
	 * service's extra parameters are fixed here to constants (nulls, zeros, false and true). The
	 * transfer, lot, transfer line and fabric charge values go through as given.
	 */
	@Override
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate,String primaryID,long uniqueItemID, long stockRoomID, long productID,  
			long sizeDefinitionID, long qualityGradeID, int ageInWeeks , int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, 
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID,
			Modification modification1, Modification modification2, Modification modification3,LabelLayout labelLayout, 
			long stockTransferHeaderID,boolean isUpdatingTransferStock, String lotNumber, long stockTransferLineID, boolean undoPickAndReturnToStock, long[] fabricCharges) throws ServerArchipelException{

		// The grade is loaded before findTransactionType because the service receives the object,
		// not just the ID.
		QualityGrade quality = new QualityGrade(qualityGradeID);
		pdQualityGrade.loadInfo(quality);
		long transType = stockRoomService.findTransactionType(undoPickAndReturnToStock,quality);

		return stockRoomService.receiveItemIntoStock(forUnique, isGenerate,primaryID,uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, ageInWeeks, noOfWashes, reasonCodeID,
				customerOwned, customerRelatedID, stockRoomLocations, quantities,isTemporaryID,modification1,modification2,modification3,labelLayout, stockTransferHeaderID, isUpdatingTransferStock, null, true, 0,
				0, 0.0,transType,0,false, lotNumber,stockTransferLineID, null, null, true,fabricCharges);
	}

	/**
	 * Receives the items of a push order into stock
	 * @param uniqueitems
	 * @param stockRoomID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList receiveItemsFromPushOrder(ArrayList<UniqueItem> uniqueitems, long stockRoomID) throws ServerArchipelException{
		// Gathers the print queues of every item actually received. Skipped items, and receives
		// that return null, add nothing, so an empty list can mean either that nothing was
		// received or that nothing needed printing.
		ArrayList pqList = new ArrayList();
		// The required status is fetched once, by the codes "UI" and "35". Its ID is then compared
		// against each item's current status.
		Status statusTransferStock = deliveryService.getStatusWithinTrans("UI", "35");
		
		for(UniqueItem ui : uniqueitems){
			try {
				// The status column is read fresh from the UNIQUEITEM row instead of from the
				// passed object, so a status changed after the client built the list is what
				// counts. An item in any other status is logged with its ID and primary ID and
				// skipped.
				long currentUiStatusID = HelperService.getIDByCode("UNIQUEITEM", "UNIQUEITEM_ID", "STATUS_ID", ui.getID());
				if(currentUiStatusID != statusTransferStock.getID()){
					ExceptionHandlerServer.addToLogOnly(Calendar.getInstance().getTime() +
							  String.format(": ABS-55606: uiID=[ %d ] uiPrimaryId=[ %s ] currentUiStatusID=[ %d ] ", ui.getID(), ui.getPrimaryID(), currentUiStatusID));
					continue;//We Ignore  that Item 
				}
			} catch (Exception e) {
				//We are logging all Exceptions -  best to continue processing
				ExceptionHandlerServer.handleWithLogOnly(e, "ABS-55606: Found duplicate(s) on uniqueItemList:");
			}
			
			// If the status lookup throws, the exception is only logged and control reaches this
			// point, so that item is still received. Each item is received on its own, with its
			// fixed-info location in one list and the matching quantity 1 in the other.
			ArrayList locations = new ArrayList();
			locations.add(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID());
			ArrayList quantities = new ArrayList();
			quantities.add(1);
			
			//Get the ReasonCodeID
			long reasonCodeID = pdReasoncode.getDefaultReasonForSDOPush();
			// The item's own reason code, when its fixed info carries one, replaces the default
			// reason for push receipts fetched just above.
			if(ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getReasonCode()!= null){
				reasonCodeID = ui.getUniqueItemFixedInfo().getReasonCode().getID();
			}
			
			//Get the stock transfer  too
			long sthID = (ui.getStockTransferUniqueItem()== null || ui.getStockTransferUniqueItem().getStockTransferHeader() == null) ? -1 : ui.getStockTransferUniqueItem().getStockTransferHeader().getID();
			
			//do the receive
			ArrayList pqReceived = receiveItemIntoStock(true,
					false,
					ui.getPrimaryID(),
					ui.getID(),
					stockRoomID,
					ui.getProduct().getID(),
					ui.getSizeDefinition().getID(),
					ui.getUniqueItemFixedInfo().getQualityGrade().getID(),
					ui.getUniqueItemFixedInfo().getNoOfWeeksTotal(),
					ui.getWashesTotal(),
					reasonCodeID,
					ui.isCustomerOwned(),
					ui.getDTORelatedCustomer() != null? ui.getDTORelatedCustomer().getID():-1,
					locations,
					quantities,
					false,
					ui.getModification((short)1),
					ui.getModification((short)2),
					ui.getModification((short)3),
					null,
					sthID,
					(ui.getStockTransferUniqueItem()==null || ui.getStockTransferUniqueItem().getStockTransferHeader()==null) ? false : true,
					null,
					(ui.getStockTransferUniqueItem() != null && ui.getStockTransferUniqueItem().getStockTransferLine()!= null) ? ui.getStockTransferUniqueItem().getStockTransferLine().getID():-1,false,null);
			
			// receiveItemIntoStock can hand back null, so only non-null lists are merged into the
			// result.
			if(pqReceived != null){
				pqList.addAll(pqReceived);
			}
		}
		return pqList;
	}

	@Override
	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException{	
		// The selection criteria are forwarded unchanged to the location delegate's row query.
		return pdStockRoomLocation.getAllStockRoomLocationRows(sc);
	}

	@Override
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void destroySearchLocationDataContainer()
	{
		// Counterpart of getSearchLocationDataContainer, which registers the container under this
		// same fixed name. Call it once the client no longer pages through the search results.
		AppServer.destroyRemoteDataContainer("searchLocationRemoteDataContainer");
	}

	/**
	 * Gets Reservations per grade 
	 * @param mainStockRoomID Stockroom for which we search for
	 * @param productID
	 * @param sizeDefinitionID
	 * @param billedtoGarmentPool
	 * @param customerRelated
	 * @param customerID
	 * @param stockQuantityPriorityLimit
	 * @param unfinishedSizeID
	 * @param getAlternativeSize
	 * @return Collection of {@link StockReservationPerGrade}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getMixedStockReservationsPerGrade(long mainStockRoomID, long productID, long sizeDefinitionID, boolean billedtoGarmentPool, boolean customerRelated,
			long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean getAlternativeSize, long workOrderLineID) 
	throws ServerArchipelException {
		// Forwards all ten arguments, including workOrderLineID, to the reservation delegate's
		// per-location query.
		return pdStockReservationPerGrade.getMixedStockReservationsPerGradePerLocation(mainStockRoomID, productID, sizeDefinitionID, billedtoGarmentPool, 
				customerRelated, customerID, stockQuantityPriorityLimit, unfinishedSizeID, getAlternativeSize, workOrderLineID);
	}

	/**
	 * Gets actual stock for given product,customer,size for non unique.
	 * @param productID Product Id
	 * @param sizeID 
	 * @param customerID
	 * @param stockQuantityPriorityLimit
	 * @param unfinishedSizeID
	 * @param includeAlternativeSize
	 * @return Actual stock
	 * @throws ServerArchipelException
	 */
	@Override
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean includeAlternativeSize, long stockroomID) throws ServerArchipelException {
		// The stockroomID parameter comes last, after includeAlternativeSize, in the same position
		// the delegate expects.
		return pdStockReservationPerGrade.getNUQuantityOnStock(productID, sizeID, customerID, stockQuantityPriorityLimit, unfinishedSizeID, includeAlternativeSize, stockroomID);
	}

	@Override
	public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException {
		// The business unit and work order line are passed to the stockroom delegate, which
		// chooses the stockroom.
		return pdStockRoom.getStockRoomWithHigherPriorityForWOL(  buID, workOrderLineID);
	}

	/**
	 * Gets actual stock for given product
	 * @param stockRoomID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param qualityGradeID
	 * @param onlyNotUnique
	 * @return Actual Stock
	 * @throws ServerArchipelException
	 */
	@Override
	public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean onlyNotUnique) throws ServerArchipelException{
		// Like getReservationsPerWorkOrderLine, inserts the current isStoreNonUniquePerLocation
		// setting, here between qualityGradeID and onlyNotUnique.
		return pdStockRoom.getActualStock(stockRoomID, productID, sizeDefinitionID, qualityGradeID,stockRoomService.isStoreNonUniquePerLocation(),onlyNotUnique);
	}

	/**
	 * Gets the available non unique quantity for the workorder line
	 * @param workOrderLineID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException {
		// The reservation delegate computes the figure from the work order line ID alone.
		return pdStockReservationPerGrade.getAvailableNUQuantityForWO(workOrderLineID);
	}

	/**
	 * Verify if an existing stock reservation exists for the given data 
	 */	
	public boolean stockReservationExists(long mainStockRoomID, long productID, long sizeDefinitionID, 
			long qualityGradeID, long relatedCustomerID, boolean customerOwned, boolean includeModifications) throws ServerArchipelException{
		
		try{
			// The if-exists variant reports a missing stock row by throwing NoDataFoundException,
			// which this method maps to false. Otherwise the answer depends only on whether the
			// returned real-minus-reserved sum is above zero.
			int sumOfQtyRealMinusReserved = pdStockQuantity.getAvailableStockQuantityIfExists(mainStockRoomID,productID,sizeDefinitionID,qualityGradeID, customerOwned,relatedCustomerID,includeModifications,true);		
			return (sumOfQtyRealMinusReserved > 0 ? false : true);
		} catch(NoDataFoundException ndfe){
			return false;
		}
	}

	/**
	 * Gets stockrooms that are serviced by this business units that are filtered for Transferring stock
	 * @param buStockroomSupplies Business Unit that is related to identify the stockroom that is an in-stockroom
	 * @return A collection of {@link StockRoom}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit buStockroomSupplies) throws ServerArchipelException{
		// The business unit object is passed whole to the stockroom delegate, which builds the
		// combo list of stockrooms it serves.
		return pdStockRoom.getAllStockRoomsServiceOneBUForCombo(buStockroomSupplies);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException {
		// serviceEmblems and fromWorkOrder are forwarded so the delegate can narrow the stockrooms
		// serviced by the unit.
		return pdStockRoom.getAllStockRoomsServicedByBUForCombo(bu, serviceEmblems, fromWorkOrder);
	}

	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException {
		// Stockrooms managed by, not serviced by, the business unit;
		// getAllStockRoomsManagedByPlant below calls the same delegate once per unit.
		return pdStockRoom.getAllStockRoomsManagedByBU(bu);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID)
			throws ServerArchipelException {
		// The combo is restricted by the user's group; the overload below also restricts by
		// business unit.
		return pdStockRoom.getAllStockRoomsServicedByUserGroupForCombo(userID);
	}
	

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu)
			throws ServerArchipelException {
		// Same user-group restriction as the overload above, narrowed further to one business
		// unit.
		return pdStockRoom.getAllStockRoomsServicedByUserGroupForCombo( userID,  bu);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu)
			throws ServerArchipelException {
		// Combines the serviced-by and managed-by relations for the user and unit in one delegate
		// query.
		return pdStockRoom.getAllStockRoomsServicedByOrManagedByBU( userID,  bu);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(
			long userID, long stockroomID) throws ServerArchipelException {
		// The user-group restriction plus a single stockroom ID, forwarded to the stockroom
		// delegate.
		return pdStockRoom.getAllStockRoomsServicedByUserGroupAndStockroomForCombo( userID,  stockroomID);
	}

	/**
	 * Checks if locations are stil valid for the selection criteria, if not, they are not returned anymore in the collection.
	 * @param sc
	 * @param alreadySelectedSRL
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean  areLocationsStillValid( SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException
	{
		// The already-selected locations are checked against the current criteria by the location
		// delegate, which returns one boolean for the whole list.
		return pdStockRoomLocation.areLocationsStillValid(sc, alreadySelectedSRL);
	}

	/**
	 * Gets all sizes reserved for given stockroom
	 * @param stockRoomID
	 * @param productID
	 * @param customerOwned
	 * @param customerID
	 * @param storeNonUniqueLoc
	 * @param notEmptyOnly
	 */
	@Override
	public ArrayList getSizesReserved(long stockRoomID,long productID, boolean customerOwned,long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException{
		// This overload and the next share one delegate. The second adds selection criteria in
		// front of the same six arguments.
		return pdStockReservationPerGrade.getSizesReserved(stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);
	}

	/**
	 * Gets sizes reserved
	 * @param sc
	 * @param stockRoomID
	 * @param productID
	 * @param customerOwned
	 * @param customerID
	 * @param storeNonUniqueLoc
	 * @param notEmptyOnly
	 * @return Collection of {@link SizeDefinition}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID,
			long productID, boolean customerOwned, long customerID,
			boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException {
		// The criteria filter the reserved sizes further; the other six arguments match the
		// overload above.
		return pdStockReservationPerGrade.getSizesReserved(sc,stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);

	}

	/**
	 * Check whether there is a reservation on stock for given priority
	 * @param workOrderLineID Id of workorderline to search for
	 * @param priority Priority to search for
	 * @return True if exists
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean  isPriorityFound(long workOrderLineID, int priority) throws ServerArchipelException {
		// The work order line and priority are forwarded to the work order line delegate, which
		// answers the question.
		return pdWorkOrderLine.isPriorityFound(workOrderLineID,priority);
	}

	/**
	 * gets highest priority in use that has an reservation
	 * @param workOrderLineID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public int  getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException {
		// The highest reserved priority for the line comes back as an int from the work order line
		// delegate.
		return pdWorkOrderLine.getHighestPriorityReserved(workOrderLineID);
	}

	@Override
	public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException{
		// Keyed by the stockroom location, not by the stockroom, and split by ownership and
		// customer.
		return pdStockRoom.getActualStockPerStandardLocation(stockRoomLocationID, productID,customerOwned, customerID);
	}

	/**
	 * Gets stocktype for given location
	 * @param stockRoomLocationID
	 * @return {@link String}
	 * * The String indicates the stock type (Y=own,N=Related,blank=general), followed by the customerID in case of Y or N. If NOT a standard location
	 * 	   found, the stock type is determined from the stockroom location
	 * @throws ServerArchipelException
	 */
	@Override
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		// A standard location takes precedence, and only the first entry is inspected. Its
		// customer-owned flag and customer give the code: owned with customer 42 gives "Y42", not
		// owned with customer 42 gives "N42", and no customer gives "" whatever the flag. Without
		// any standard location the stockroom delegate decides.
		ArrayList stdLocations = pdStandardLocationPerProduct.loadAll(stockRoomLocationID);
		if(stdLocations != null && stdLocations.size() > 0){
			StandardLocationPerProduct loc = (StandardLocationPerProduct)stdLocations.get(0);
			if(!loc.isCustomerOwned() && loc.getCustomer()==null){
				return "";
			}else if(!loc.isCustomerOwned() && loc.getCustomer() != null){
				return "N"+loc.getCustomer().getID();
			}else if(loc.isCustomerOwned() && loc.getCustomer()!=null){
				return "Y"+loc.getCustomer().getID();
			}else{
				return "";
			}
		}else{
			return pdStockRoom.getStockType(stockRoomLocationID);
		}
	}

	/**
	 * Deletes Standard Location for product
	 * @param standardLocationPerProductID
	 * @param sizeID
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void deleteStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException{
		// Removes the size entry for the standard location and size through the size delegate and
		// commits on return.
		pdStandardLocationPerSize.removeStandardLocationPerSize(standardLocationPerProductID,sizeID);
	}

	@Override
	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty)
	throws ServerArchipelException {
		// onlyEmpty and the ownership keys are forwarded so the delegate can restrict the standard
		// locations offered.
		return pdStockRoomLocation.getAvailableStandardLocations(stockRoomID, customerOwned, customerID, onlyEmpty);
	}

	/**
	 * Save standard locations for product
	 * @param locationsPerProduct Collection of {@link StandardLocationPerProduct}
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void storeAllStandardLocationsPerProduct(ArrayList locationsPerProduct) throws ServerArchipelException{
		// Applies only the pending change marked on each entry: 'I' creates it and 'D' removes it
		// by ID, while any other flag leaves the entry alone. The whole list is committed together
		// when the method returns.
		for(Iterator it = locationsPerProduct.iterator();it.hasNext();){
			StandardLocationPerProduct loc = (StandardLocationPerProduct)it.next();
			// 'I' = inserted, 'D' = deleted
			if(loc.getDbFlag() == 'I'){
				pdStandardLocationPerProduct.create(loc) ;
			}else if(loc.getDbFlag() == 'D'){
				pdStandardLocationPerProduct.remove(loc.getID());
			}
		}
	}

	/**
	 * Deletes supplier linked to stockroom
	 * @param stockRoomID
	 * @param supplierID
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void deleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException{
		// Removes the supplier link and commits. canDeleteStockRoomSupplier below is the separate
		// check that the caller can run first.
		pdStockRoom.removeSupplier(stockRoomID,supplierID);
	}

	/**
	 * Checks whether supplier link to stockroom can be deleted
	 * @param stockRoomID
	 * @param supplierID
	 * @return result of the check
	 * @throws ServerArchipelException
	 */
	@Override
	public int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException{
		// Returns the delegate's int result unchanged. The meaning of each value is defined by the
		// stockroom delegate.
		return pdStockRoom.canDeleteStockRoomSupplier(stockRoomID,supplierID);
	}

	/**
	 * Update list with stock definition items assigned to supplier
	 * @param supplierID
	 * @param stockdefinitionItems
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void updateStockDefinitionItems(long supplierID, ArrayList stockdefinitionItems) throws ServerArchipelException{
		// Reassigns the stock definition items to the supplier through stockRoomService and
		// commits. storeStockDefinitionItems runs this same update followed by an insert in one
		// transaction.
		stockRoomService.updateStockDefinitionItems(supplierID,stockdefinitionItems);
	}

	/**
	 * gets the suppliers of a product for given stockroom
	 * @param stockroomID
	 * @param productID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long stockroomID, long productID) throws ServerArchipelException{
		// Suppliers are looked up per stockroom and product through the stockroom delegate.
		return pdStockRoom.getStockRoomSuppliersPerProduct(stockroomID, productID);
	}

	@Override
	public ArrayList getStockRoomPurchaseOrders(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException{
		// The purchase orders are found through the stock definition per item and the customer by
		// the purchase order header delegate.
		return pdPurchaseOrderHeader.getStockRoomCollection(stockDefinitionPerItemID,customerID,onlyInProgress);
	}

	/**
	 * Insert defined stockdefinition items.
	 * @param stockdefinitions
	 * @return List with IDs of saved stockitems.
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException{
		// Returns the IDs that the service reports for the saved items; the insert commits on
		// return.
		return stockRoomService.insertStockDefinitionPerItems(stockdefinitions);
	}

	/**
	 * Gets all {@link ReceiveInStockHistory}
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<ReceiveInStockHistory> getAllReceiveInStockHistorys(SelectionCriteria sc) throws ServerArchipelException{
		// Object caching is switched on for the current transaction before the history collection
		// is read.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdReceiveInStockHistory.getCollection(sc);
	}

	/**
	 * receive idcodes into stock for a purchase order line
	 * 
	 * @param validate
	 * @param process
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public ArrayList receiveIdCodesIntoStockPO(boolean forUnique, boolean isGenerate, long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, long reasonCodeID, boolean customerOwned,
			long customerID, ArrayList stockRoomLocations,
			ArrayList quantities, boolean isTemporaryID,
			LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			ArrayList<String> idCodes, boolean validate, boolean process) throws ServerArchipelException{

		// Returns one validation record per ID code when validate is true, and an empty list
		// otherwise. The flags combine: validate alone only checks, process alone receives every
		// code, and both together receive just the codes that passed.
		ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		MultiReadDirectIssuePoolBatchContents validatedItem = null;

		// Read once before the loop because every code shares it. For a non-unique PO line, any
		// code passes the transfer-stock check below.
		boolean isPOLunique = pdPurchaseOrderLine.isPOlineUnique(lineID);

		for(String IDCode:idCodes){

			if(validate){
				validatedItem = new MultiReadDirectIssuePoolBatchContents();

				validatedItem.setIDCode(IDCode);
				// A code fails when a unique item with that code already exists for the session's
				// current business unit. The key "IDCodeAlreadyExists" is left for the client to
				// show.
				validatedItem.setValidatedOK(!scanService.uniqueItemExists(IDCode,getSession().getCurrentBusinessUnit().getID(),false));
				if (!validatedItem.isValidatedOK()){
					validatedItem.setErrorMessage("IDCodeAlreadyExists");
				}

				// Only codes that passed the first check, and only when transfer stock is being
				// updated, are checked against the purchase order. A unique PO line then needs
				// scanService to accept the code for purchaseOrderID, or "IDCodeNotForThisPO" is
				// set.
				if (validatedItem.isValidatedOK() && isUpdatingTransferStock){
					validatedItem.setValidatedOK(!isPOLunique || scanService.isValidForStockTransfer(purchaseOrderID, IDCode));
					if (!validatedItem.isValidatedOK()){validatedItem.setErrorMessage("IDCodeNotForThisPO");}
				}
				validated.add(validatedItem);
			}

			if(process){
				// Without validation every code is received; with it, only the record built for
				// this code in this iteration decides. Each receive uses isGenerate false,
				// uniqueItemID -1 and no supplier delivery note. The print queues it returns are
				// not kept.
				if (!validate || (validatedItem!=null && validatedItem.isValidatedOK())) {
					stockRoomService.receiveItemIntoStockPO(forUnique, false, IDCode,-1, stockRoomID, productID, sizeDefinitionID,
							qualityGradeID, reasonCodeID, customerOwned,
							customerID, stockRoomLocations, quantities, isTemporaryID,
							labelLayout, supplierID, recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber,null,false);
				}
			}
		}

		return validated;
	}

	/**
	 * receive idcodes into stock for a purchase order line, reporting progress
	 * 
	 * @param progress
	 * @return
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public ArrayList receiveIdCodesIntoStockPO(CallbackObject progress, boolean forUnique, boolean isGenerate, long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, long reasonCodeID, boolean customerOwned,
			long customerID, ArrayList stockRoomLocations,
			ArrayList quantities, boolean isTemporaryID,
			LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			ArrayList<String> idCodes) throws ServerArchipelException{

		// Receives every ID code without validation and reports progress per code. The collected
		// print queues are returned, or null when any exception occurs, because the catch hands
		// the exception to ExceptionHandlerServer and discards the list.
		ArrayList posToPrint =new ArrayList();

		try{
			ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
			proxyPL.startProcess();
			// The bar is sized to the number of codes, so each incrementBar below advances it by
			// one unit.
			proxyPL.setNoOfUnitsBar(idCodes.size());
			int nrRec=0;
			ArrayList list = null;
			for(int i=0;i<idCodes.size();i++){
				String IDCode = idCodes.get(i);
				list = stockRoomService.receiveItemIntoStockPO(forUnique, false,IDCode,-1, stockRoomID, productID, sizeDefinitionID,
						qualityGradeID, reasonCodeID, customerOwned,
						customerID, stockRoomLocations, quantities, isTemporaryID,
						labelLayout,supplierID,recordPasiveStock,purchaseOrderID,lineID,isUpdatingTransferStock,lotNumber,null,false);
				posToPrint.addAll(list);
				proxyPL.setMessage("IDcode "+IDCode);
				proxyPL.incrementBar();
				// The post-increment compares the old count, so the first interim commit comes
				// after the 501st code and the counter then restarts at 0; each later commit
				// follows 501 more codes. Work committed this way stays stored even if a later
				// code throws.
				if(nrRec++==500){
					Transaction.commit();
					nrRec=0;
				}
			}
			// Reached only when every code was received; endProcess is handed the session.
			proxyPL.setMessage(" Process finished successfully.  ");
			proxyPL.endProcess(getSession());
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			posToPrint=null;
		}
		return posToPrint;

	}

	/**
	 * Receive item into stock
	 * 
	 * @param primaryID
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID,long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, long reasonCodeID, boolean customerOwned,
			long customerID, ArrayList stockRoomLocations,
			ArrayList quantities, boolean isTemporaryID,
			LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException{

		ArrayList posToPrint = null;

		// The service performs the receive. The transaction is then committed explicitly, before
		// the conversion below, so the client gets DTOs only for receives already stored.
		posToPrint = stockRoomService.receiveItemIntoStockPO(forUnique, isGenerate, primaryID,uniqueItemID, stockRoomID, productID, sizeDefinitionID,
				qualityGradeID, reasonCodeID, customerOwned,
				customerID, stockRoomLocations, quantities, isTemporaryID,
				labelLayout,supplierID,recordPasiveStock,purchaseOrderID,lineID,isUpdatingTransferStock, lotNumber, supplierDelNoteNumber);

		Transaction.commit();

		// Convert the print queues to DTOs for the client
		ArrayList dtoPosToPrint = null;
		// PrintQueue entries become DTOPrintQueue objects that copy the queue fields plus
		// unique-item summary data. Any other entry is added unchanged, and a null result from the
		// service stays null.
		if (posToPrint!=null){
			dtoPosToPrint = new ArrayList(posToPrint.size());
			
			Object obj=null;
			PrintQueue pq=null;
			DTOPrintQueue dto=null;
			for (Iterator it = posToPrint.iterator(); it.hasNext();){
				obj = it.next();
				if (obj instanceof PrintQueue){
					pq=(PrintQueue)obj;
					dto = new DTOPrintQueue();
					dto.setID(pq.getID());
					dto.setLabelPrinter(pq.getLabelPrinter());
					dto.setStationNumber(pq.getStationNumber());
					dto.setStringBufferToPrint(pq.getStringBufferToPrint());
					dto.setSystemUserID(pq.getSystemUserID());
					dto.setTimestamp(pq.getTimestamp());
					
					// With no unique item, -1 fills the IDs and the merchandise type, the
					// new-garment flag is false, and the primary ID is not set. Inside a present
					// unique item, a missing product, fixed info, grade or customer falls back the
					// same way, field by field.
					if (pq.getUniqueItem()!=null) {
						dto.setUnqueItemId(pq.getUniqueItem().getID());
						dto.setProductTypeOfMerchandise(pq.getUniqueItem().getProduct()!=null
								? pq.getUniqueItem().getProduct().getTypeOfMerchandise(): -1);
						dto.setQualityGradeNewGarment(pq.getUniqueItem().getUniqueItemFixedInfo()!=null 
								&& pq.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade()!=null
							? pq.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade().isNewGarment()
							: false);
						dto.setUniqueItemCustomerId(pq.getUniqueItem().getCustomer()!=null? pq.getUniqueItem().getCustomer().getID() : -1);
						dto.setPrimaryID(pq.getUniqueItem().getPrimaryID());
					}else {
						dto.setUnqueItemId(-1);
						dto.setProductTypeOfMerchandise(-1);
						dto.setQualityGradeNewGarment(false);
						dto.setUniqueItemCustomerId(-1);
					}
						
					dtoPosToPrint.add(dto);
				}else {
					dtoPosToPrint.add(obj);
				}
			}
		}


		return dtoPosToPrint;
	}

	/**
	 * Fixes the service's eighth argument to true and originWO to -999. No debtor or master
	 * account is added, unlike the overload below.
	 */
	@Override
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, boolean woForWearers) throws ServerArchipelException{
		return stockRoomService.getAvailableStock(customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique,addModif,true,isBillToCustomer, prefferedStockroomID, -999, woForWearers);
	}

	@Override
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException{

		// Takes the customer's own stock and, when a distinct debtor or master account exists,
		// adds that account's stock. For example, customer 5 with 30 available and debtor 9 with
		// 12 gives 42. A debtor equal to the customer, or either ID 0 or below, gives just 30. The
		// second query passes false where the first passes true.
		long qty =stockRoomService.getAvailableStock(customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique,addModif,true, isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		if (customerID > 0 && debtorOrMasterAccountID > 0 && customerID != debtorOrMasterAccountID) {
			qty = qty + stockRoomService.getAvailableStock(debtorOrMasterAccountID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique,addModif,false, isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		}
		return qty;
	}

	@Override
	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException{
		// Location rows for the criteria come straight from the location delegate.
		return pdStockRoomLocation.getAllStockRoomLocationLocations(sc);
	}

	/**
	 * Gets stockroomlocation id for rowcode and location given a stockroomid
	 * @param stockRoomID
	 * @param rowCode
	 * @param location
	 * @return id
	 * @throws ServerArchipelException
	 */
	@Override
	public long getStockRoomLocationID(long stockRoomID, String rowCode, String location) throws ServerArchipelException{		
		// The row code and location code are resolved to an ID within the given stockroom by the
		// location delegate.
		return pdStockRoomLocation.getStockRoomLocationID(stockRoomID, rowCode, location);
	}

	@Override
	public int getStockQuantityPerLocation(long stockRoomLocationID,long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID)
	throws ServerArchipelException{
		// Quantity at one location for product, size, grade and ownership, returned as an int.
		return pdStockQuantity.getStockQuantityPerLocation(stockRoomLocationID, productID, sizeID, qualityGradeID, customerOwned, customerID);
	}

	/**
	 * Gets unique scans that exist for given product
	 * @return Collection of unique items
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID,  
			boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomId) throws ServerArchipelException{
		// All ten filters go unchanged to the unique item delegate. stockInventoryCloseLocation
		// calls the same query with most filters set to -1.
		return pdUniqueItem.getUniqueItemsForCorrection(productID, sizeID, customerID, customerOwned, qualityGradeID, stockRoomLocationID, hideScanned, excludeStockInventoryScan, useDTO, stockRoomId);
	}

	/**
	 * Gets {@link StockQuantity} not yet counted for inventory
	 * @param SelectionCriteria sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getStockQuantitiesForCorrection(SelectionCriteria sc) throws ServerArchipelException{
		// The selection criteria are forwarded to the quantity delegate's correction query.
		return pdStockQuantity.getCollectionForCorrection(sc);
	}

	/**
	 * Corrects the given stockquantities (Inventory On Hand)
	 * 
	 * @param changedStockQuantities
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void correctStockQuantities(ArrayList changedStockQuantities) throws ServerArchipelException{
		// A null or empty list does nothing. For each changed quantity, the location's last
		// inventory check date is set to today before the quantity is corrected, and everything
		// commits together on return. A location with several changed quantities is stamped once
		// per entry.
		if(changedStockQuantities!=null&&changedStockQuantities.size()>0){
			StockQuantity stockQuantity;
			for(Iterator it = changedStockQuantities.iterator(); it.hasNext();){
				stockQuantity = (StockQuantity) it.next();

				//UPDATE THE DATE LAST INVENTORY CHECK HERE
				pdStockRoomLocation.updateColumn("STOCKROOMLOCATION","DATELASTINVCHECK",stockQuantity.getStockRoomLocation().getID(),new java.sql.Date(System.currentTimeMillis()));
				pdStockQuantity.correctStockQty(stockQuantity);
			}
		}
	}

	/**
	 * Gets Stockreservation per grade
	 * @param stockRoomID
	 * @param productID
	 * @param sizeID
	 * @param customerID
	 * @param customerOwned
	 * @param qualityGradeID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long qualityGradeID)
	throws ServerArchipelException {
		// Lookup of the grade reservation through stockRoomService, keyed by stockroom, product,
		// size, customer, ownership and grade.
		return stockRoomService.getStockReservationPerGrade(stockRoomID, productID, sizeID, customerID, customerOwned, qualityGradeID);
	}

	/**
	 * Determines the date of latest modification or based on receive in stock, assignements or out of stocks(MAX)
	 * @param stockReservationPerGrade
	 * @return The latest modification date of the stock reservation
	 * @throws ServerArchipelException
	 */
	@Override
	public long getLastChangedDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		// Picks the latest of three history dates. The nested comparisons use <=, so on a tie the
		// source compared later wins. Example: receive on day 3, assign on day 5 and out-of-stock
		// on day 4 give receive <= assign, then assign > out-of-stock, so the assign date is
		// returned as a long.
		java.sql.Date maxReceiveDate = pdReceiveInStockHistory.getMaxReceiveDate(stockReservationPerGrade);
		java.sql.Date maxAssignDate = pdIssueHistory.getMaxAssignDate(stockReservationPerGrade);
		java.sql.Date maxOutOfStockDate = pdOutOfStockHistory.getMaxOutOfStockDate(stockReservationPerGrade);

		if(ABSUtil.compareSQLDates(maxReceiveDate,maxAssignDate)<=0){
			if(ABSUtil.compareSQLDates(maxAssignDate,maxOutOfStockDate)<=0){
				return ABSUtil.fromDateToLong(maxOutOfStockDate);
			}else{
				return ABSUtil.fromDateToLong(maxAssignDate);
			}
		}else{
			if(ABSUtil.compareSQLDates(maxReceiveDate,maxOutOfStockDate)<=0){
				return ABSUtil.fromDateToLong(maxOutOfStockDate);
			}else{
				return ABSUtil.fromDateToLong(maxReceiveDate);
			}
		}
	}

	@Override
	public long getSumOfQtyCounted(long stockReservationPerGradeID) throws ServerArchipelException{
		// Sums the QTYCOUNTED column of STOCKQUANTITY rows (alias A) that belong to the one grade
		// reservation; the delegate's sum is cast to long.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockReservationPerGrade",SelectionCriteria.EQUAL,Long.valueOf(stockReservationPerGradeID),SelectionCriteria.AND);
		return (long) pdStockQuantity.getSumAmount("A.QTYCOUNTED","STOCKQUANTITY A",sc);
	}

	/**
	 * Corrects stockreservation with quantity IN INPUT
	 * @param stockReservationPerGrade
	 * @param qty
	 * @param reasonCode
	 * @param stockRoomLocationID
	 * @param addToExistingQuantity
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void correctStockReservation(StockReservationPerGrade stockReservationPerGrade,int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate)

	throws ServerArchipelException{
		// addToExistingQuantity and correctionDate go through to stockRoomService, which applies
		// the correction; the commit happens on return.
		stockRoomService.correctStockReservation(stockReservationPerGrade,qty, reasonCode,stockRoomLocationID, addToExistingQuantity, correctionDate);
	}

	@Override
	public boolean existAnotherStockQuantityForReservation(StockQuantity oldStockQuantity) throws ServerArchipelException{
		// The old stock quantity is passed whole to the delegate, which checks for another
		// quantity under the same reservation.
		return pdStockQuantity.existAnotherStockQuantityForReservation(oldStockQuantity);
	}

	@Override
	public boolean isLocationDefinedAsStandard(StockQuantity oldStockQuantity) throws ServerArchipelException{
		// The standard-location delegate decides from the old stock quantity whether its location
		// is defined as standard.
		return pdStandardLocationPerProduct.isLocationDefinedAsStandard(oldStockQuantity);
	}

	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException{
		// FIFO stock value rows for the stockroom, customer and purchase number, further filtered
		// by the criteria.
		return pdStockValueFifo.getAllStockValueFifoGeneral(stockroomID, customerID, purchaseNr, sc);
	}

	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException{
		// showEntireHistory is forwarded so the delegate can include the full FIFO history rows
		// for product and size.
		return pdStockValueFifo.getAllStockValueFifoDetails(stockRoomID, productID, sizeID, customerID, showEntireHistory, sc);
	}

	@Override
	public PersistentObject getStockValueFifo(long stockvaluefifoid) throws ServerArchipelException{
		// Builds a key-only object, lets the delegate fill it in place and returns that same
		// instance.
		StockValueFifo obj = new StockValueFifo(stockvaluefifoid);
		pdStockValueFifo.load(obj);
		return obj;
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void updateStockValueFifo (StockValueFifo stockvaluefifo) throws ServerArchipelException{
		// Stores the caller's FIFO entry as given and commits on return.
		pdStockValueFifo.store(stockvaluefifo);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void splitStockValueFifo(StockValueFifo stockvaluefifo, long newQuantity, double newPieceValue, String newRemark) throws ServerArchipelException {
		
		// Moves newQuantity out of the existing entry into a new one. An entry with quantity 10
		// and actual stock 10, split by 4, keeps 6 and 6, while the new entry gets 4 and 4 at
		// newPieceValue. The original is stored first. The new entry copies grade reservation,
		// transaction date and purchase order number and is saved through the service.
		stockvaluefifo.setQuantity(stockvaluefifo.getQuantity() - newQuantity);
		stockvaluefifo.setQtyActualStock(stockvaluefifo.getQtyActualStock() - newQuantity);
		pdStockValueFifo.store(stockvaluefifo);

		StockValueFifo svf2 = new StockValueFifo();
		svf2.setStockReservationPerGrade(stockvaluefifo.getStockReservationPerGrade());
		svf2.setTransactionDate(stockvaluefifo.getTransactionDate());
		// transaction type 3 = correction, origin 8 = split of a stock value fifo
		svf2.setTransactionType(3);
		svf2.setOrigin(8);
		svf2.setPurchaseOrderNumber(stockvaluefifo.getPurchaseOrderNumber());
		svf2.setQuantity(newQuantity);
		svf2.setQtyActualStock(newQuantity);
		svf2.setPieceValue(newPieceValue);
		svf2.setRemark(newRemark);
		stockRoomService.createOrStoreStockValueFifo(svf2);
	}

	public ArrayList getActualStockValueFifo (long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException{
		// Actual FIFO stock value for the stockroom and product within the size range, stock type
		// and customer.
		return pdStockValueFifo.getActualStockValue(stockRoomID, productID, minSize, maxSize, stockType, customerID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void inventoryWriteOffStockValue (long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID, double pieceValue , String remark) throws ServerArchipelException{
		
		// Reservation quantities are read before updateActualStockValue runs, so each new
		// correction entry records the actual-stock quantity as it stood before that update. One
		// entry per reservation is created directly through the delegate, dated today, with the
		// single pieceValue and remark given.
		ArrayList reservations = pdStockValueFifo.getStockReservationsPerGradeQty(stockRoomID, productID, minSize, maxSize, stockType, customerID);

		pdStockValueFifo.updateActualStockValue(stockRoomID, productID, minSize, maxSize, stockType, customerID);
		// A null reservation list skips the new entries; the update above has already run either
		// way.
		if (reservations!=null){
			for (Iterator it = reservations.iterator(); it.hasNext();){
				StockValueFifo entry = (StockValueFifo)it.next();
				StockValueFifo svf2 = new StockValueFifo();

				svf2.setStockReservationPerGrade(entry.getStockReservationPerGrade());
				svf2.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
				// transaction type 3 = correction, origin 7 = inventory write off
				svf2.setTransactionType(3);
				svf2.setOrigin(7);
				svf2.setQuantity(entry.getQtyActualStock());
				svf2.setQtyActualStock(entry.getQtyActualStock());
				svf2.setPieceValue(pieceValue);
				svf2.setRemark(remark);

				pdStockValueFifo.create(svf2);
			}
		}
	}

	/**
	 * returns Stockroom according to product given, definition of stocksupply in the stockrooms, etc
	 * 
	 * @param productID
	 * @param sizeID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long productID,long sizeID) throws ServerArchipelException{

		// Looks up the quality grade whose PRIORITY is 1 and lets the stockroom delegate choose
		// the stockroom for that grade, product and size.
		long qualitygradeID = HelperService.getIDByCode("QUALITYGRADE","PRIORITY","QUALITYGRADE_ID",1);

		return pdStockRoom.getDefaultStockroomForReturnEmblem(productID, sizeID,qualitygradeID);
	}

	/**
	 * Gets actual stock for item that is shown to REPLACE
	 * 
	 * @param uinp
	 * @param returnReasonCode
	 */
	@Override
	public long getActualStockForReplace(UniqueItemNonPool uinp,ReasonCode returnReasonCode) throws ServerArchipelException{

		// Get the right quality grade
		long customerId=-1;
		// The customer and each of its three grades are loaded in place, so determineDefaultGrade
		// below works on filled objects rather than bare keys.
		Customer customer 				   = uinp.getCustomer();
		pdCustomer.loadInfo(customer);
		if (customer.getFirstDaysGrade() != null){
			pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
		}
		if (customer.getFirstIssueGrade() != null){
			pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
		}
		if (customer.getQualityGrade() != null){
			pdQualityGrade.loadInfo(customer.getQualityGrade());
		}
		// The wearer employment is loaded too, because determineDefaultGrade takes it along with
		// product, size, customer and return reason.
		WearerEmployment we = uinp.getWearerEmployment();
		pdWearerEmployment.load(we);
		QualityGrade grade = QualityGrade.determineDefaultGrade(uinp.getProduct().getID(), uinp.getSizeDefinition().getID(), customer, we, returnReasonCode);
		// Only the grade's priority is used, and it stays 1 when no grade is found. Below, a
		// wearer inventory with at least one modification switches the service's addModif flag on,
		// and originWO is fixed to -999.
		int priority=1;
		if (grade!=null){priority = grade.getPriority();}

		// Get the information of needed modifications
		ArrayList modifications = pdWearerInventory.loadAllModifications(uinp.getWearerInventory().getID());

		// Get the actual stock for the product being scanned
		return stockRoomService.getAvailableStock(customerId, false, uinp.getProduct().getID(), uinp.getSizeDefinition().getID(), priority, false, modifications!=null && modifications.size()>0,true,false,0,-999,true);
	}

	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {

		// The stock definition per item linked to the location is resolved by the location
		// delegate.
		return pdStockRoomLocation.getSDIFromStockRoomLocation(stockRoomLocationID);
	}

	@Override
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException{
		// Location rows combined with standard product location data, filtered by the criteria.
		return pdStockRoomLocation.getAllStockRoomLocationWithSPL(sc);
	}

	/**
	 * Moves stock from a specified location to another, based on selected parameters. Can work 
	 * with selected criteria and selected products.
	 * @param sr Progress Listener
	 * @param minStockRoom Minimum stock room to work with
	 * @param maxStockRoom Maximum stock room to work with
	 * @param minStockLoc Minimum stock room location to work with
	 * @param maxStockLoc Maximum stock room location to work with
	 * @param minProduct Minimum product to work with
	 * @param maxProduct Maximum product to work with
	 * @param minSize Minimum size to work with
	 * @param maxSize Maximum size to work with
	 * @param stockType Stock type for the stock move operation
	 * @param stockCondition Stock condition for the stock move operation
	 * @param stockCustRel Stock related customer for the stock move operation
	 * @param stockCustOwn Stock customer owned for the stock move operation		
	 * @param stockCustNo Stock customer number for the stock move operation
	 * @param useOverflow Use overflow locations only for the stock move operation
	 * @param newRelStock Related customer stock for the target location
	 * @param newOwnStock Own customer stock for the target location
	 * @param newGenStock General stock for the target location
	 * @param newCustNo New customer number for the stock move operation
	 * @param reasonCodeID The selected reason code ID for the stock move operation
	 * @param doTestRun true if this was called only for preview, false if a real move is intended
	 */
	@Override
	public void moveStockProcess(CallbackObject sr,
			long minStockRoom, long maxStockRoom,
			long minStockLoc, long maxStockLoc, 
			String minProduct, String maxProduct, 
			String minSize, String maxSize, int stockType, int stockCondition, 
			boolean stockCustRel, boolean stockCustOwn, long stockCustNo, 
			boolean useOverflow,
			boolean newRelStock, boolean newOwnStock, boolean newGenStock, long newCustNo,
			long reasonCodeID, boolean doTestRun) throws ServerArchipelException {	
		// The MoveStockProcess bean does the move with every argument unchanged. Only a real run
		// commits afterwards; a test run's changes are not committed by this method.
		Main.getBean(MoveStockProcess.class).moveStock(sr, minStockRoom, maxStockRoom, 
				minStockLoc, maxStockLoc,
				minProduct, maxProduct, minSize, maxSize, stockType, stockCondition, 
				stockCustRel, stockCustOwn, stockCustNo,useOverflow,newRelStock, newOwnStock, newGenStock,
				newCustNo,reasonCodeID,doTestRun);
		if(!doTestRun) Transaction.commit();
	}

	/**
	 * Verify if there is a reservation on stock for given value
	 * @param sizeDefinitionID Size definition to search for
	 * @param productID Product to search for
	 * @param stockType Stock type to search for
	 * @param workOrderLineID Workorder line identifying the reservation
	 * @return True if exact reservation exists
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException{
		// The size, product, stock type and line are forwarded to the reservation delegate for the
		// exact-match check.
		return pdWorkOrderLineReservation.existsWorkOrderlineReservationForAlternativeSize(sizeDefinitionID, productID, stockType, workOrderLineID);
	}

	/**
	 * Verify if any workorderline reservtion for given selectioncriteria exists
	 * @param sc Filter for stockreservationpergrade selection
	 * @return True if exists
	 * @throws ServerArchipelException
	 */
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException{
		// The criteria filter the stock reservation per grade rows that the reservation delegate
		// checks.
		return pdWorkOrderLineReservation.existsWorkOrderlineReservation(sc);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void deleteLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException{
		// Removes the location type link for the stockroom and commits on return.
		pdStockRoom.removeLocationTypeStockroom(stockroomID,locationtypeID);
	}

	@Override
	public PersistentObject getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException{
		// The link between stockroom and location type is loaded by the stockroom delegate and
		// returned as a PersistentObject.
		return pdStockRoom.getLocationTypeStockroom(stockroomID,locationtypeID);
	}

	@Override
	public ArrayList getAvailableLocationTypesStockroom(long stockRoomID)
	throws ServerArchipelException {
		// The location types available for the stockroom come from the stockroom delegate.
		return pdStockRoom.getAvailableLocationTypesStockroom(stockRoomID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public long insertUpdateLocationType(PersistentObject po, long parentID, boolean insert, boolean stockStore) throws ServerArchipelException {
		// insert chooses between create and update inside the delegate, and the returned ID is the
		// delegate's; the write commits on return.
		return pdStockRoom.insertUpdateLocationType(po, parentID, insert, stockStore);
	}

	/**
	 * Gets all location types of the stockroom
	 * 
	 * @param stockRoomID
	 *            The stockroom
	 * 
	 * @return Collection of location types
	 */
	@Override
	public ArrayList getAllLocationTypesStockroom(long stockRoomID) throws ServerArchipelException {
		// Full location type list of the stockroom, as the stockroom delegate returns it.
		return pdStockRoom.getAllLocationTypesStockroom(stockRoomID);
	}

	@Override
	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException {
		// The stockroom delegate answers whether the stockroom holds defect items.
		return pdStockRoom.existDefectItemsInStock(stockRoomID);
	}
	
	@Override
	public boolean canDeleteStockRoomLocationType(long stockRoomID,long locationTypeID) throws ServerArchipelException {
		// Returns the stockroom delegate's verdict for removing the location type from the
		// stockroom.
		return pdStockRoom.canDeleteStockRoomLocationType( stockRoomID,  locationTypeID);
	}

	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException
	{
		// Returns the location delegate's int result; each value is defined by the delegate.
		return pdStockRoomLocation.canDeleteStockRoomLocation(stockRoomLocationID);
	}

	@Override
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException {
		// Non-unique volume from stock quantities at the location, read by the location delegate.
		return pdStockRoomLocation.getUsedVolumNonUniqueSQ(stockRoomLocationID);
	}

	@Override
	public ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException{
		// Average purchase price rows per stockroom, customer and purchase number, further
		// filtered by the criteria.
		return pdStockValueAvgpp.getAllStockValueAvgppGeneral(stockroomID, customerID, purchaseNr, sc);
	}

	@Override
	public ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, long dateFrom, long dateTo, SelectionCriteria sc) throws ServerArchipelException{
		// A 0 for either bound means no limit and is passed as null; any other value is converted
		// from a long to an SQL Date.
		java.sql.Date df = (dateFrom!=0)?ABSUtil.fromLongToDate(dateFrom):null;
		java.sql.Date dt = (dateTo!=0)?ABSUtil.fromLongToDate(dateTo):null;
		return pdStockValueAvgpp.getAllStockValueAvgppDetails(stockRoomID, productID, sizeID, customerID, gradeID, showEntireHistory, df, dt, sc);
	}

	@Override
	public PersistentObject getStockValueAvgpp(long stockvalueavgppid) throws ServerArchipelException{
		// Same pattern as getStockValueFifo: a key-only object is filled in place and returned.
		StockValueAvgpp obj = new StockValueAvgpp(stockvalueavgppid);
		pdStockValueAvgpp.load(obj);
		return obj;
	}

	public ArrayList getActualStockValueAvgpp (long stockRoomID, long productID, long sizeID, long qualityID, long relCustomerID) throws ServerArchipelException{
		// Actual average-price stock value for stockroom, product, size, grade and related
		// customer.
		return pdStockValueAvgpp.getActualStockValueAvgpp(stockRoomID, productID, sizeID, qualityID, relCustomerID);
	}

	public ArrayList getAllStockroomsStockValueAvgpp(long productID, long relCustomerID, int stockType, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode) throws ServerArchipelException{
		// Average-price values across every stockroom, bounded by size and grade code ranges
		// unless allSizes or allGrades is set.
		return pdStockValueAvgpp.getAllStockroomsStockValueAvgpp(productID, relCustomerID, stockType, allSizes, allGrades, fromSizeCode, toSizeCode, fromGradeCode, toGradeCode);
	}

	/**
	 * Get all stock room locations based on certain parameters: stockroom, loctype, product and size 
	 * @param stockroomID
	 * @param locationTypeID
	 * @param productIDs
	 * @return A collection of {@link StockRoomLocation}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID,
			String area,boolean overflowLocations,long exceptingStockRoomLocationID, ArrayList productIDs, 
			boolean stockCustomerRelated,
			boolean stockCustomerOwned,
			long relatedCustomerNumber,
			long selectedSizeID) throws ServerArchipelException{
		// All ten filters go unchanged to the location delegate, including the location to exclude
		// and the selected size.
		return pdStockRoomLocation.getAllStockRoomLocationsForMoveStockWithinStockRoom(stockroomID, locationTypeID,area,overflowLocations,exceptingStockRoomLocationID, productIDs,stockCustomerRelated,stockCustomerOwned,relatedCustomerNumber,selectedSizeID);
	}

	/**
	 * Get all products for move stock within stockroom 
	 * @param stockRoomLocationID
	 * @param productFrom
	 * @param productTo
	 * @param sizeFrom
	 * @param sizeTo
	 * @param stockGradeType
	 * @param customerRelatedStock
	 * @param customerOwnedStock
	 * @param customerID
	 * @return A collection of {@link ProductSizeQuality}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String productFrom, String productTo,
			String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) 
	throws ServerArchipelException{

		// The range and ownership filters are forwarded to the reservation delegate for the one
		// source location.
		return pdStockReservationPerGrade.getAllProductsForMoveStockWithinStockroom(stockRoomLocationID, productFrom, productTo, sizeFrom, sizeTo, stockGradeType, customerRelatedStock, customerOwnedStock, customerID);
	}

	/**
	 * Move stock from one location to another based on various information
	 * @param progress
	 * @param fromStockRoomLocationID
	 * @param moveCompletely
	 * @param minProductCode
	 * @param maxProductCode
	 * @param minSizeCode
	 * @param maxSizeCode
	 * @param stockGradeType
	 * @param stockType
	 * @param stockCustomerRelated
	 * @param stockCustomerOwned
	 * @param bGeneralStock
	 * @param stockRelatedCustomerID
	 * @param toLocationTypeID
	 * @param toStockRoomLocationID
	 * @param overflowLocation
	 * @param changeGrade
	 * @param newQualityGrade
	 * @param reasonCodeID
	 * @param testRun false-move stock,true-returns table with moved items
	 * @param uniqueItemsIDs
	 * @param nonUniqueItems
	 * @param isFromLocTypeService
	 * @param isToLocTypeService
	 * @param calledFromCheckInMonitor
	 * @throws ServerArchipelException
	 */
	@Override
	public void moveStockWithinStockroomProcess(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, 
			String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType,
			boolean stockCustomerRelated, boolean stockCustomerOwned, 
			boolean bGeneralStock, long stockRelatedCustomerID,
			long toLocationTypeID,long toStockRoomLocationID,boolean overflowLocation,boolean changeGrade,QualityGrade newQualityGrade,
			long reasonCodeID,boolean testRun,
			ArrayList uniqueItemsIDs, ArrayList nonUniqueItems,boolean isFromLocTypeService, boolean isToLocTypeService,boolean calledFromCheckInMonitor) 
	throws ServerArchipelException {

		// MoveStockProcess.moveCWSStock receives every argument unchanged. As in moveStockProcess,
		// only a real run is committed here.
		Main.getBean(MoveStockProcess.class).moveCWSStock(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, 
				minSizeCode, maxSizeCode, stockGradeType, stockType, stockCustomerRelated, stockCustomerOwned, 
				bGeneralStock, stockRelatedCustomerID, 
				toLocationTypeID, toStockRoomLocationID, overflowLocation, changeGrade, newQualityGrade, reasonCodeID, testRun, 
				uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService,calledFromCheckInMonitor);
		
		if(!testRun) Transaction.commit();		
	}	

	@Override
	@AbsTransactional (doCommit=true)
	public ArrayList moveStockWithinStockroomProcessQuickScan(CallbackObject progress, long fromStockRoomLocationID,
			long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService)
			throws ServerArchipelException {

		ArrayList al = null;
		// Commits on return through doCommit, unlike the two move methods above, which commit
		// explicitly and only outside a test run.
		al = Main.getBean(MoveStockProcess.class).moveStockQuickScan(
				progress, fromStockRoomLocationID, reasonCodeID, uniqueItemsIDs,isFromLocTypeService);

		return al;
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long stockRoomID, boolean locationOverflowPick) throws ServerArchipelException {
		// locationOverflowPick is forwarded so the delegate can pick location types for overflow
		// picking.
		return pdStockRoom.getAllLocationTypesPerStockroom(stockRoomID, locationOverflowPick);
	}

	/**
	 * updates average value stockvalueavgpp for different posibilities
	 * 
	 * @param progress
	 * @param businessUnitID
	 * @param allSizes
	 * @param allGrades
	 * @param fromSizeCode
	 * @param toSizeCode
	 * @param fromGradeCode
	 * @param toGradeCode
	 * @param productCode
	 * @param productID
	 * @param currencyID
	 * @param actualValue
	 * @param actualQty
	 * @param stockType
	 * @param customer
	 * @param customerID
	 * @param oldPieceValue
	 * @param newPieceValue
	 * @param reasonCodeID
	 * @param remark
	 * @param canCommit : the external transaction will be commited only if this param is set to true 
	 */
	@Override
	public void updateAvgPrices(CallbackObject progress, long businessUnitID, boolean allSizes, boolean allGrades
			,String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID
			,String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark
			, boolean canCommit) throws ServerArchipelException {
		// The progress listener is optional: a null callback creates none, and PriceAvgUpdates
		// gets null. Any exception is logged and swallowed, so the caller never sees a failure,
		// while the finally block still ends the progress display. Committing is left to
		// PriceAvgUpdates through canCommit, since this method has no doCommit.
		ProxyCallbackProgressListener proxyPL=null;
		if(progress!=null){proxyPL = new ProxyCallbackProgressListener(progress);}

		try{
			if(proxyPL!=null) proxyPL.startProcess();
			Main.getBean(PriceAvgUpdates.class).updatePrices(proxyPL, businessUnitID, allSizes, allGrades, fromSizeCode, toSizeCode, fromGradeCode, toGradeCode, productCode, productID, currencyID, actualValue, actualQty, stockType, customer, customerID, oldPieceValue, newPieceValue, reasonCodeID, remark, canCommit);
		
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Update AVG prices");
		}finally{
			if(proxyPL!=null) proxyPL.endProcess(getSession());
		}
	}

	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord)
			throws ServerArchipelException {
		// justFirstRecord is forwarded so the delegate can cut the priority-ordered stockroom list
		// to its first entry.
		return pdStockRoom.getAllStockRoomsByPriorities(sc, bu,justFirstRecord);
	}

	@Override
	public StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException {
		// Looks up the stock transfer header by reference number within the stockroom.
		return pdStockTransferHeader.verifyReferenceNrStockTransfer(referenceNr,stockRoomID);
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlant, String toPlant, long userID)
			throws ServerArchipelException {
		// The plant code range and the user are forwarded for the combo list of stockrooms.
		return pdStockRoom.getAllStockRoomsLinkedToPlantAndUserForCombo(fromPlant, toPlant, userID);
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException {
		// The plant and type of merchandise are forwarded to the stockroom delegate.
		return pdStockRoom.getAllStockRoomsLinkedToPlant(plant,typeOfMerchandise);
	}

	@Override
	public ArrayList getProductsInStockForGrid(SelectionCriteria sc)throws ServerArchipelException{
		// Grid rows of products in stock, filtered by the criteria through the reservation
		// delegate.
		return pdStockReservationPerGrade.getProductsInStockForGrid(sc);
	}

	@Override
	public ArrayList getAllPickListsForCombo(SelectionCriteria sc) throws ServerArchipelException{
		// Combo rows of pick lists filtered by the criteria.
		return pdPickList.getCollectionForCombo(sc);
	}

	/**
	 * This method return a PickList object fetched from the database -use this
	 * WHEN YOU NEED THE LAST PHYSICAL VERSION OF THE OBJECT.
	 */
	@Override
	public PickList getPickListForPickingScan(long pickListID) throws ServerArchipelException {
		// Shortcut to the two-argument overload with idAsParameter set to true.
		return getPickListForPickingScan(pickListID,true);
	}
	
	/**
	 * This method return a PickList object fetched from the database -use this
	 * WHEN YOU NEED THE LAST PHYSICAL VERSION OF THE OBJECT.
	 */
	@Override
	public PickList getPickListForPickingScan(long pickListID,boolean idAsParameter) throws ServerArchipelException {
		PickList pl = null;
		
		// A missing pick list becomes a ServerArchipelException instead of a null result.
		pl = pdPickList.getPickListForPickingScan(pickListID,idAsParameter);

		if (pl == null) {
			throw new ServerArchipelException("No pick list found!");
		}
		return pl;
	}

	/**
	 * This method locks the picklist that is fetched in the argument, ONLY when handling PickingScan, 
	 * because the pick list then has IN PROCESS, that may be changed in mobile device
	 * @param pickListID
	 * @throws ServerArchipelException
	 */
	public void lockPickListForWorkStation(long pickListID) throws ServerArchipelException{
		// The outcome depends on the pick list's in-process workstation. Another workstation
		// causes an exception with a localized message, and nothing changes. No workstation means
		// this session's workstation and the current time are stored and committed at once. This
		// same workstation means nothing to do. releasePickList clears the lock again.
		PickList pl = pdPickList.getPickListForPickingScan(pickListID,true);

		long workstationID = this.getSession().getWorkstation().getID();

		if(pl.getinprocessatWorkstation()!= null && pl.getinprocessatWorkstation().getID()!= workstationID){
			ABSResourceBundle res2 = null;
			String errMsg = "";
			try {
				// The message comes from the PickingScanForm_Res bundle in the session locale. If
				// that locale's bundle is missing, the same message is built from the default
				// bundle.
				res2 = ABSResourceBundle.getBundle("PickingScanForm_Res", this.getSession().getLocale());
				errMsg = res2.getString("PickList") + " "+ pl.getPicklistNumber() +" "+ res2.getString("PickListIsCurrentlyProcessed")  +" "+ pl.getinprocessatWorkstation().getCode()+ " "+ pl.getinprocessatWorkstation().getDescription()+". " + res2.getString("ProcessingNotAllowed");
			} catch (MissingResourceException me) {
				res2 = ABSResourceBundle.getBundle("PickingScanForm_Res");
				errMsg = res2.getString("PickList") + " "+ pl.getPicklistNumber() +" "+ res2.getString("PickListIsCurrentlyProcessed")  +" "+ pl.getinprocessatWorkstation().getCode()+ " "+ pl.getinprocessatWorkstation().getDescription()+". " + res2.getString("ProcessingNotAllowed");
			}
			throw new ServerArchipelException(errMsg);
		}else if(pl.getinprocessatWorkstation()== null){
			// The pick list is reloaded with loadInfo before the lock fields are set. The explicit
			// commit stores the lock at once instead of waiting for the method's end.
			pdPickList.loadInfo(pl);
			pl.setinprocessatWorkstation(this.getSession().getWorkstation());
			pl.setInprocessStarted(new Date(System.currentTimeMillis()));
			pdPickList.store(pl);
			Transaction.commit();
		}
	}


	/**
	 * This method is used to unlock the picklist, releasing it from the workstation that processes it
	 * @param pickListID
	 * @throws ServerArchipelException
	 */	
	@Override
	public void releasePickList(long pickListID) throws ServerArchipelException{
		// Clears workstation and start time only when a lock is set, whichever workstation holds
		// it, and commits immediately. An unlocked pick list is left untouched.
		PickList pl = new PickList(pickListID);
		pdPickList.loadInfo(pl);

		if(pl.getinprocessatWorkstation()!= null){
			pl.setinprocessatWorkstation(null);
			pl.setInprocessStarted(null);
			pdPickList.store(pl);
			Transaction.commit();
		}
	}

	@Override
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID)
	throws ServerArchipelException {
		StockValueDTO dto = null;
		// The whole product list and default supplier go in one delegate call, yielding a single
		// value object.
		dto= pdStockRoom.getProductValue(prodList, defaultSupplierID);
		return dto;
	}

	@Override
	public ArrayList<StockValueDTO> getValuesForProducts(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		ArrayList<StockValueDTO> valuesDTO = new ArrayList<StockValueDTO> ();
		// Calls getProductValue once per product with a one-element list, so the result holds one
		// value per input entry in the same order. An empty input gives an empty list, and each
		// element must be a ProductSizeQuality for the cast to succeed.
		for (int i=0; i<prodList.size();i++){
			ArrayList<ProductSizeQuality> oneElemProdList = new ArrayList<ProductSizeQuality>();
			oneElemProdList.add((ProductSizeQuality)prodList.get(i));
			StockValueDTO stockValue = pdStockRoom.getProductValue(oneElemProdList, defaultSupplierID);
			valuesDTO.add(stockValue);
		}
		return valuesDTO;
	}
	
	@Override
	public long getTransitInOut(long stockRoomID, long customerRelatedID,
			long productID, long sizeID, long qualityGradeID,
			boolean newItem, boolean in, int unique, boolean defectItem)
	throws ServerArchipelException {
		// All nine filters are forwarded; in chooses between inbound and outbound transit.
		return pdStockRoom.getTransitInOut(stockRoomID, customerRelatedID, productID,
				sizeID, qualityGradeID, newItem,
				in, unique, defectItem);
	}

	@Override
	public long getPicked(long stockRoomID, long customerRelatedID, long productID,
			long sizeID, long qualityGradeID, boolean newItem, int unique, boolean defectItem)
	throws ServerArchipelException {
		// Picked quantity with the same key set as getTransitInOut, minus the direction flag.
		return pdStockRoom.getPicked(stockRoomID, customerRelatedID, productID, sizeID, qualityGradeID, newItem, unique, defectItem);
	}

	/**
	 * get allocations for customer, grade, etc with given parameters
	 */
	@Override
	public long getAllocations(long stockRoomID, long customerRelatedID,
			long productID, long sizeID, long qualityGradeID, boolean newItem,
			boolean unique, boolean defectItem) throws ServerArchipelException {
		// The same key set again, here with unique as a boolean rather than an int.
		return pdStockRoom.getAllocations(stockRoomID, customerRelatedID, productID, sizeID, qualityGradeID, newItem, unique, defectItem);
	}

	@Override
	public StockRoom getStockRoomHighestPriorityForBU(long buID)
	throws ServerArchipelException {
		// The highest-priority stockroom is chosen by stockRoomService;
		// getStockRoomHighestPriorityForCustomerBU reaches the same call through the customer's
		// default unit.
		return stockRoomService.getStockRoomHighestPriorityForBU(buID);
	}

	public ArrayList getAllConfirmPickedItems(long pickListID)
	throws ServerArchipelException {
		// The flag true is fixed here, and processCompletePicking runs the same query with the
		// same flag.
		return pdPickListLineLocation.getCollectionForConfirmPickedItems(pickListID, true);
	}

	/**
	 * @param workOrders
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException{
		// The PickListGenerator bean handles the work orders; its changes commit on return.
		PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
		pickListGenerator.processWOForPickList(workOrders);
	}

	@Override
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException{
		// The route control IDs are forwarded to the pick-list delegate.
		return pdPickList.getAllPickListsToPrintForRouteStatusControls(routeControlIds);
	}

	@Override
	public boolean allPickListOrdersProcessed(ArrayList originList,ArrayList stockRoomList)throws ServerArchipelException{
		// True exactly when the delegate counts zero pick lists for the given origins and
		// stockrooms.
		int noPickList = 0;
		noPickList = pdPickList.getAllPickListOrdersProcessed(originList, stockRoomList);
		if(noPickList==0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean isPickListLineRelated(String tableName, long recordID) throws ServerArchipelException{
		// The table name and record ID are forwarded to the line origin delegate.
		return pdPickListLineOrigin.isPickListLineRelated(tableName, recordID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void processConfirmPicking(boolean isPickedWithDifferences, String uniqueitemprimaryID,
			int qtyPicked, long pickListID, long pickListLineID,
			long pickListLineLocationID) throws ServerArchipelException {

		// The bean is initialized with null before processConfirmPicking, the same order
		// processCompletePicking follows. Here the final argument is false, whereas
		// processCompletePicking passes true.
		ScanProcedures sp = Main.getBean(ScanProcedures.class);
		sp.initialize(null);
		sp.processConfirmPicking(isPickedWithDifferences,uniqueitemprimaryID,qtyPicked,pickListID,pickListLineID,pickListLineLocationID,false); 
	}

	@Override
	public void processCompletePicking(long pickListID, long pickListLineID,
			int qtyPicked, boolean isPickedWithDifferences)
	throws ServerArchipelException {
		try{
			// First lets PickListGenerator complete the line. It then re-reads every location line
			// of the pick list and confirms what is still outstanding on lines not flagged
			// pick-with-differences. Exceptions go to ExceptionHandlerServer and are not rethrown.
			PickListGenerator plg = Main.getBean(PickListGenerator.class);
			plg.processCompletePicking(pickListID, pickListLineID,false);

			ScanProcedures sp = Main.getBean(ScanProcedures.class);
			sp.initialize(null);
			PickListLine pl = null;

			ArrayList cpiLines = pdPickListLineLocation.getCollectionForConfirmPickedItems(pickListID, true); 
			ConfirmPickedItems cpi;

			for (Iterator iterCPI = cpiLines.iterator(); iterCPI.hasNext();){
				cpi = (ConfirmPickedItems)iterCPI.next();
				// Both line objects are loaded before their flags and quantities are read below.
				pdPickListLineLocation.load(cpi.getPickListLineLocation());
				pdPickListLine.load(cpi.getPickListLine());
				
				if (!cpi.getPickListLine().isPickWithDiff()) {
					// Lines with both quantities zero are skipped; otherwise the confirmed amount
					// is qtyToPick minus qtyPicked. Example: 5 to pick and 3 picked confirms 2,
					// and more picked than asked gives a negative amount. An empty primary ID is
					// passed, with true as the final argument.
					if (cpi.getPickListLineLocation().getQtyToPick()!=0 || cpi.getPickListLineLocation().getQtyPicked()!=0){
						sp.processConfirmPicking(cpi.getPickListLine().isPickWithDiff(),String.valueOf(""),cpi.getPickListLineLocation().getQtyToPick()-cpi.getPickListLineLocation().getQtyPicked(),pickListID,cpi.getPickListLine().getID(),cpi.getPickListLineLocation().getID(),true); 
					}
				}
			}	
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public int getAllStockQuantityPerLocation(long stockRoomLocationID)throws ServerArchipelException {
		// The delegate's second argument is fixed to -1 for this whole-location total.
		return pdStockQuantity.getAllStockQuantityPerLocation( stockRoomLocationID,-1);
	}
	
	public ArrayList getStockRoomLocationTruck(long stockroomID,long truckID) throws ServerArchipelException {
			// Locations tied to a truck within the stockroom.
			return pdStockRoomLocation.getStockRoomLocationTruck(stockroomID,truckID);
	}

	public long getSumQtyNonUnique(long stockReservationPerID) throws ServerArchipelException {
		long qty = 0;
		// stockRoomService computes the non-unique sum for the reservation.
		qty = stockRoomService.getSumQtyNonUnique(stockReservationPerID);
		return qty;
	}

	@Override
	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long stockRoomID) throws ServerArchipelException {
		// Work order status found by number, origin and stockroom.
		return pdWorkOrder.getWOStatusPerNoOrigin(workOrderNumber, origin, stockRoomID);
	}

	/**
	 * updates QtyNonUniqueSQ in stockquantity
	 * 
	 * @param stockReservationPerGradeID
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int qty)throws ServerArchipelException {
		// The quantity is written through the quantity delegate and committed on return.
		pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, qty);	
	}

	/**
	 * Get supplier for the apparel center
	 * 
	 * @return supplier
	 */
	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException
	{
		// The apparel-center supplier comes from the supplier delegate without further filtering.
		return pdSupplier.getSupplierForApparelCenter();
	}

	/**
	 * get stockroom location with this code
	 * 
	 * @param usedProductID
	 * @param usedStockRoomID
	 * @param usedSizeID
	 * @param relatedCustomerID
	 * @param customerOwned
	 * @param code
	 */
	@Override
	public StockRoomLocation getStockRoomLocationsUI(long usedProductID, long usedStockRoomID, long usedSizeID, long relatedCustomerID, boolean customerOwned, String code) throws ServerArchipelException 
	{
		// All six keys, including the location code, are forwarded to the location delegate.
		return pdStockRoomLocation.getStockRoomLocationsUI(usedProductID, usedStockRoomID, usedSizeID, relatedCustomerID, customerOwned, code);
	}

	@Override
	public ArrayList getPickListsForMoveStops(long routeControlId)throws ServerArchipelException{
		// Pick lists for the route control that can be moved between stops.
		return pdPickList.getPickListsForMoveStops(routeControlId);
	}
	
	@Override
	public ArrayList getAllStockTransactionsForInquiryStock(SelectionCriteria sc) throws ServerArchipelException{
		// Inquiry rows of stock transactions filtered by the criteria.
		return pdStockTransaction.getCollectionForInquiryStock(sc);
	}
	
	@Override
	public StockTransaction getStockTransactionForInquiryStock(long stockTransactionId) throws ServerArchipelException{
		// One stock transaction loaded for the inquiry screen by its ID.
		return pdStockTransaction.getStockTransactionForInquiryStock(stockTransactionId);
	}

	/**
	 * Gets the password of the stockroom
	 * @param stockRoomId
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public String getStockroomPassword(long stockRoomId) throws ServerArchipelException{
		String passWord="";
		// The initial empty string is replaced by whatever the delegate returns.
		passWord = pdStockRoom.getStockroomPassword(stockRoomId);
		return passWord;
	}

	/**
	 * Get the picked quantities for workorder line/grade for stock delivery
	 * 
	 * @param workOrderLineID
	 *            The workorder line
	 * @param qualityGradeID
	 *            the grade
	 * 
	 * @return the new quantities
	 */
	@Override
	public ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException {
		// The work order line and grade are forwarded to the pick list line delegate.
		return pdPickListLine.getPickedQuantitiesForStockDelivery(workOrderLineID,qualityGradeID);
	}

	/**
	 * loads the pick list {@link PickList}
	 * @param id the pick list id
	 * 
	 * @return the pick list
	 * 
	 * @throws ServerArchipelException if any errors
	 */
	@Override
	public PersistentObject getPickList(long id) throws ServerArchipelException
	{
		// A key-only PickList is filled by the full load and returned as a PersistentObject.
		PickList obj = new PickList(id);
		pdPickList.load(obj);
		return obj;
	}

	@Override
	public boolean isSalesNoteFromTruckLoad(long workOrderID) throws ServerArchipelException {
		// The work order delegate answers for the one work order ID.
		return pdWorkOrder.isSalesNoteFromTruckLoad(workOrderID);
	}

	/**
	 * Checks if the specified lot number was previously received
	 * 
	 * @param busUnit
	 * @param product
	 * @param size
	 * @param lotNumber
	 * 
	 * @return boolean
	 * @throws ServerArchipelException 
	 */
	@Override
	public boolean isLotReceived(long busUnit, long product, long size, String lotNumber) throws ServerArchipelException
	{
		// Business unit, product, size and lot number are forwarded to the receive history
		// delegate.
		return pdReceiveInStockHistory.isLotReceived(busUnit, product, size, lotNumber);
	}

	@Override
	public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) 
			throws ServerArchipelException {
		// The type of merchandise and plant are forwarded to the stockroom delegate.
		return pdStockRoom.getAllStockRoomsTOM(typeOfMerchandise, plantID);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(
			long customer_id, long product_id) throws ServerArchipelException {
		// The customer and product IDs are forwarded to the stockroom delegate.
		return pdStockRoom.getAllStockRoomsServicedByBUForCustomerProduct(customer_id, product_id);
	}

	/**
	 * returns the default stockroom for the product, size and finishing method given by their codes
	 *
	 * @param customer
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @return stockroom
	 */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customer, String product, String size, String finishingMethod, long reasonCodeID, boolean checkExistingPLPC) 
			throws ServerArchipelException {

		StockRoom stockroom = null;

		// The product, size and finishing method codes are turned into IDs through HelperService
		// before the ID-based stockroom lookup. The business unit argument is fixed to -1.
		long productID = HelperService.getIDByCode("product","product_id",1,new String[]{"code"},new String[]{product}); 
		long sizeID = HelperService.getIDByCode("sizedefinition","sizedefinition_id",1,new String[]{"code"},new String[]{size});
		long finishingMethodID = HelperService.getIDByCode("finishingmethod","finishingmethod_id",1,new String[]{"code"},new String[]{finishingMethod});

		stockroom = pdStockRoom.getDefaultStockroomForPLPC(customer, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, -1); 

		return stockroom;
	}
	
	/**
	 * returns the default stockroom for the product, size and finishing method
	 *
	 * @param customerID
	 * @param productID
	 * @param sizeID
	 * @param finishingMethodID
	 * @param checkExistingPLPC
	 * @return stockroom
	 */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, long businessUnitID) 
			throws ServerArchipelException {
		// The ID-based lookup that the code-based overload above ends in, with the business unit
		// given by the caller.
		return pdStockRoom.getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, businessUnitID);
	}

	@Override
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException{
		// A single stockroom and business unit check; areBUsServicingStockroom repeats it over a
		// list.
		return pdStockRoom.isBUServicingStockroom( stockRoomID,  businessUnitID);
	}
	
	/**
	 * returns true if at least one of businessUnitIDs is servicing by stockroom; false otherwise
	 * 
	 * @param stockRoomID
	 * @param businessUnitIDs
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean areBUsServicingStockroom(long stockRoomID, List<Long> businessUnitIDs) throws ServerArchipelException{
		// Stops at the first business unit that the delegate reports as servicing the stockroom;
		// an empty list gives false.
		boolean ret = false;
		for(Long businessUnitID : businessUnitIDs){
			if(pdStockRoom.isBUServicingStockroom(stockRoomID, businessUnitID)){
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void disconnectProductsFromLocation(long stockRooomLocationID) throws ServerArchipelException 
	{
		// The location delegate detaches the products from the location, and the change commits on
		// return.
		pdStockRoomLocation.disconnectProductsFromLocation(stockRooomLocationID);		
	}

	@Override
	public ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems)
			throws ServerArchipelException {
		
		// Adds the already-selected locations and the receive flag to the two-argument query
		// further up.
		return pdStockRoomLocation.getAvailableLocations(sc, selectJustNeeded, alreadySelectedSRL, receiveItems);
	}
	
	public DTORemoteDataContainerInfo getSearchLocationDataContainer(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems, boolean useStockRoomLocationArea)
	throws ServerArchipelException{
		
		// Wraps the available locations in a RemoteDataContainer, registers it on AppServer under
		// a fixed name and returns only its descriptor. The table row helper gets mode 1 when the
		// area is used and 0 otherwise. destroySearchLocationDataContainer removes the container
		// by the same name.
		ITableRowHelper tableRowHelper = new SearchLocationTableRowHelper(useStockRoomLocationArea ? 1 : 0);
		RemoteDataContainer searchLocationRemoteDataContainer =	new RemoteDataContainer(getAvailableLocations(sc, selectJustNeeded, alreadySelectedSRL, receiveItems), tableRowHelper, false);
		AppServer.registerRemoteDataContainer("searchLocationRemoteDataContainer", searchLocationRemoteDataContainer);
		
		return searchLocationRemoteDataContainer.getDTORemoteDataContainerInfo("searchLocationRemoteDataContainer");
		
	}

	@Override
	public boolean existsStockRoomServicingBU(long stockRoomID, long processBU) throws ServerArchipelException {
		// The stockroom and processing business unit are forwarded to the servicing delegate.
		return pdStockRoomServicingBU.existsStockRoomServicingBU( stockRoomID,  processBU);
	}

	/**
	 * Update list with stock definition items assigned to supplier and insert defined stockdefinition items.
	 * @param supplierID
	 * @param stockdefinitionItemsForUpdate
	 * @param stockDefinitionItemsForInsert
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void storeStockDefinitionItems(long supplierID, List<Long> stockdefinitionItemsForUpdate, List<StockDefinitionPerItem> stockDefinitionItemsForInsert) throws ServerArchipelException{
		// The supplier update runs before the insert of new items, and both commit together on
		// return.
		stockRoomService.updateStockDefinitionItems(supplierID, stockdefinitionItemsForUpdate);
		stockRoomService.insertStockDefinitionPerItems(stockDefinitionItemsForInsert);
	}

	@Override
	public DTONumber getPriorityForActualStock(UniqueItemNonPool itemNonPool, ReasonCode returnReasonCode)
			throws ServerArchipelException {
		// Returns a DTONumber whose ID holds the grade priority, 1 when no grade is found; its
		// number holds the modification count, and its name holds the finishing method ID as text.
		// A null item fails the instanceof test and yields the DTO as constructed with -1.
		DTONumber dtoNumber = new DTONumber(-1);
		if(itemNonPool instanceof UniqueItemNonPool==false) return dtoNumber;
		
		// Get the right quality grade
		long customerId = -1;
		Customer customer = itemNonPool.getCustomer();
		// The customer, its three grades and the wearer employment are loaded as in
		// getActualStockForReplace, since determineDefaultGrade reads them.
		pdCustomer.loadInfo(customer);
		if (customer.getFirstDaysGrade() != null){
			pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
		}
		if (customer.getFirstIssueGrade() != null){
			pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
		}
		if (customer.getQualityGrade() != null){
			pdQualityGrade.loadInfo(customer.getQualityGrade());
		}
		WearerEmployment we = itemNonPool.getWearerEmployment();
		pdWearerEmployment.load(we);
		QualityGrade grade = QualityGrade.determineDefaultGrade(itemNonPool.getProduct().getID(), itemNonPool.getSizeDefinition().getID(), customer, we, returnReasonCode);
		int priority = 1;
		if(grade != null){
			priority = grade.getPriority();
		}
		
		// Get the information of needed modifications
		ArrayList modifications = pdWearerInventory.loadAllModifications(itemNonPool.getWearerInventory().getID());
		
		// Example: priority 2, three modifications and finishing method 14 give ID 2, number 3 and
		// name "14". A null modification list counts as 0.
		final long fmID = pdUniqueItem.getFinishingMethodForNonUniqueItem(itemNonPool.getID());
		
		dtoNumber.setID(priority);
		dtoNumber.setNumber(modifications != null ? modifications.size() : 0);
		dtoNumber.setName(fmID+"");
		
		return dtoNumber;
	}

	@Override
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID)
			throws ServerArchipelException {
		// isNew is forwarded so the delegate can choose labels for new or used stock in the
		// stockroom.
		return pdStockRoom.getAllStockLabels(isNew, stockRoomID);
	}

	@AbsTransactional(doCommit = true)
	public void fillTable(boolean isNew, long stockRoomId)
			throws ServerArchipelException {
		// The stockroom delegate fills the label table, and the result commits on return.
		pdStockRoom.fillTable(isNew, stockRoomId);
	}

	@AbsTransactional(doCommit = true)
	public void updateStockLabels(ArrayList stockLabels)
			throws ServerArchipelException {
		// The edited stock labels are written through the stockroom delegate and committed.
		pdStockRoom.updateStockLabels(stockLabels);
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean isNew, long stockroomID)
			throws ServerArchipelException {
		// The same isNew and stockroom keys as getAllStockLabels, asking for the empty labels.
		return pdStockRoom.getEmptyStockLabels(isNew, stockroomID);
	}

	@Override
	public boolean isAutoPrintStockReceptionSticker(long stockRoomID,
			String dialogCode, int typeOfMerchandise,boolean isGradeNew) throws ServerArchipelException {
		// All four keys are forwarded to the stockroom delegate for the auto-print decision.
		return pdStockRoom.isAutoPrintStockReceptionSticker( stockRoomID,
				 dialogCode,  typeOfMerchandise,  isGradeNew);
	}

	@Override
	public ArrayList getStockQuantities(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList result = null;
		// Dynamic query on stock quantities driven entirely by the criteria.
		result = pdStockQuantity.dynamicGetCollection(sc);
		return result;
	}

	/**
	 * Gets stocktransferheader for given workOrderID
	 * @param workOrderID Id for workOrder
	 * @return {@link StockTransferHeader}
	 * @throws ServerArchipelException
	 */
	@Override
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID)
			throws ServerArchipelException {
		// The stock transfer header is found by work order.
		return pdStockTransferHeader.getStockTransferHeaderForWorkOrder(workOrderID);
	}

	@Override
	public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException{
		// The supplier and product are forwarded to the stockroom delegate.
		return pdStockRoom.supplierProductDefined(supplierID, productID);
	}
	
	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomID,String dialogCode) throws ServerArchipelException {
		// The auto-print labels are selected per stockroom and dialog code.
		return pdStockRoom.getAutoPrintPerStockroom(stockroomID,dialogCode);
	}

	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException {
		// onlyActive is forwarded so the delegate can limit the suppliers offered for the
		// stockroom.
		return pdSupplier.getSupplierForCombo(stockRoomID, onlyActive);
	}

/**
 * returns the stockroom with the highest priority for the business unit
 */
	@Override
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		
		// getStockRoomHighestPriorityForBU above goes through stockRoomService instead of this
		// stockroom delegate call.
		return pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
	}
	
	public ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException {
		// Standard locations for the plant and the given product IDs.
		return pdStandardLocationPerProduct.getAllForPlantAndProduct(plantID, productIDs);
	}

	@Override
	public boolean allPickListsProcessed(long stockroomID)
			throws ServerArchipelException {
		// This overload and the next both ask the pick-list delegate; the second adds the forPDA
		// flag.
		return pdPickList.getAllPickListsProcessed(stockroomID);

	}

	@Override
	public boolean allPickListsProcessed(long stockroomID, boolean forPDA)
			throws ServerArchipelException {
		// forPDA is forwarded to the same delegate query as the overload above.
		return pdPickList.getAllPickListsProcessed(stockroomID, forPDA);

	}

	/**
	 * Gets stockroom location for stockroom, row, location
	 * 
	 * @param stockRoomID
	 * @param rowCode
	 * @param locationCode
	 * @return {@link StockRoomLocation}
	 * @throws ServerArchipelException
	 */
	@Override
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode)
			throws ServerArchipelException {
		// The row and location codes are resolved within the stockroom to the full location
		// object.
		return pdStockRoomLocation.getStockRoomLocation(stockRoomID, rowCode, locationCode);
	}
	
	/**
	 * Closes the location
	 * If all ok, returns 'true', if clothes were found not counted, returns 'false'
	 */
	@Override
	public boolean stockInventoryCloseLocation(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, 
			long stockRoomLocationID, final boolean hideScanned) throws ServerArchipelException
	{
		// Two correction queries run on the location: all unique items, and the items still to be
		// counted for inventory (hideScanned and excludeStockInventoryScan set to true). The
		// location is closed, by stamping today's check date and committing, when it holds no
		// items or none remain uncounted.
		ArrayList items = null;
		try{
			items = pdUniqueItem.getUniqueItemsForCorrection( -1, -1, -1, false, -1, 
					stockRoomLocationID, false, false, true,-1);
			
			final ArrayList itemsNotInventory = pdUniqueItem.getUniqueItemsForCorrection( -1, -1, -1, false, -1, 
					stockRoomLocationID, true, true, true,-1);
			
			if( items.size() == 0 || (items.size() > 0 && itemsNotInventory.size() == 0))
			{	
				pdStockRoomLocation.updateColumn("STOCKROOMLOCATION","DATELASTINVCHECK", stockRoomLocationID, new java.sql.Date(System.currentTimeMillis()));
				Transaction.commit();
				return true;
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		// Reached when uncounted items remain or an exception was handled; an empty location still
		// reports true.
		return (items.size() == 0) ? true : false;
	}

	/**
	 * Moves the stock within the stockroom, then stamps the source location's inventory check
	 * date, which happens whether or not testrun is set. Both calls go through self(this) instead
	 * of this. The date update is declared REQUIRES_NEW with its own commit. bGeneralStock and
	 * calledFromCheckInMonitor are fixed to false.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void moveStockProcessCloseInventory(obvatia.callback.CallbackObject progress, long stockRoomLocationID,
			boolean moveComplete, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned,
			long relatedCustomerNumber, long newLocType, long newStockRoomLocation, boolean overflowLocation,
			boolean changeGrade, QualityGrade newQualityGrade,
			long reasonCodeID, boolean testrun, ArrayList uniqueItems, ArrayList nonUniqueItems,
			boolean isFromLocTypeService, boolean isToLocTypeService)
			throws ServerArchipelException{
		
		((StockRoomMgr)self(this)).moveStockWithinStockroomProcess(progress, stockRoomLocationID, moveComplete, minProductCode, maxProductCode, 
				 minSizeCode,  maxSizeCode, stockGradeType, stockType, stockCustomerRelated,  stockCustomerOwned,
				 false, relatedCustomerNumber, 
				  newLocType,  newStockRoomLocation,  overflowLocation, 
				 changeGrade,  newQualityGrade, 
				 reasonCodeID,  testrun,  uniqueItems,  nonUniqueItems,
				  isFromLocTypeService,  isToLocTypeService,false);
		
		((StockRoomMgr)(self(this))).updateDateLastInvCheck(stockRoomLocationID);
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateDateLastInvCheck(long stockRoomLocationID)
	throws ServerArchipelException {
		// Sets DATELASTINVCHECK of the location row to today's date through the location
		// delegate's generic column update.
		pdStockRoomLocation.updateColumn("STOCKROOMLOCATION", "DATELASTINVCHECK",
				stockRoomLocationID, new java.sql.Date(System.currentTimeMillis()));
	}
	
	/**
	 * Gets stockroom location based on stockroom id and uniqueItemId idCode
	 * @param stockRoomID
	 * @param uniqueitemCode
	 * @return {@link StockRoomLocation}
	 * @throws ServerArchipelException
	 */
	@Override
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueitemCode)
			throws ServerArchipelException {
		// The location is found from the unique item code within the stockroom.
		return pdStockRoomLocation.getStockRoomLocationFromUniqueID(stockRoomID, uniqueitemCode);
	}
	
	@Override
	// returns the highest priority stockroom for the default business unit of the customer
	public StockRoom getStockRoomHighestPriorityForCustomerBU(long customerID) throws ServerArchipelException {

		// Reads the customer's DEFAULTBUSINESSUNIT_ID column, then asks the service for that
		// unit's highest-priority stockroom.
		long buID = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID","DEFAULTBUSINESSUNIT_ID", customerID);
		return stockRoomService.getStockRoomHighestPriorityForBU(buID);
	}
	
	/**
	 * Gets all areas for stockrooms Selection criteria is used to filter for stockroom
	 * @param sc
	 * @return Collection of {@link StockRoomLocation}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
		// The area rows are filtered by the criteria, for example by stockroom.
		return pdStockRoomLocation.getAllAreasForStockRoomLocation(sc);
	}
	
	public ArrayList getStockRoomAreaCodes(long stockRoomId)  throws ServerArchipelException{
		// The stockroom delegate returns the area codes of the one stockroom.
		return pdStockRoom.getStockRoomAreaCodes(stockRoomId);
	}
	
	@AbsTransactional(throwToClient = UniqueOptimizedPickListException.class)
	public PickList generateUniqueOptimizedPickListFromPool( long businessUnitID, long stockRoomID, String areacode
				,long mobileDeviceID)  throws ServerArchipelException{
		
		// Generation is left entirely to the pick-list delegate, which receives business unit,
		// stockroom, area code and mobile device.
		return pdPickList.generateUniqueOptimizedPickListFromPool(businessUnitID, stockRoomID, areacode, mobileDeviceID);
	}
	
	public ArrayList getDynamicPickListCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Dynamic pick-list query driven entirely by the criteria.
		return pdPickList.dynamicGetCollection(sc);
	}
	
	public ArrayList getPickListInfoForAssignPDA(long plId) throws ServerArchipelException {
		// Pick-list details needed when assigning it to a device.
		return pdPickList.getPickListInfoForAssignPDA(plId);
	}
	
	@AbsTransactional(doCommit = true)
	public void updatePickListAfterAssignToPDA(long plId, long mobileDeviceId) throws ServerArchipelException {
		// This update and the two after it each commit on return.
		pdPickList.updatePickListAfterAssignToPDA(plId, mobileDeviceId);
	}
	
	@AbsTransactional(doCommit = true)
	public void updatePickListAfterCancel(long plId) throws ServerArchipelException {
		// The cancel update goes through the pick-list delegate and commits.
		pdPickList.updatePickListAfterCancel(plId);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateInProcessAtWorkstation(PickList pickList, boolean release ,boolean updateTimestamp)  throws ServerArchipelException{
		// release and updateTimestamp are forwarded so the delegate decides whether to clear the
		// lock and stamp the time.
		pdPickList.updateInProcessAtWorkstation(pickList, release ,updateTimestamp);
	}
	
	public ArrayList getAllPLLOriginForPickList(long pickListID)  throws ServerArchipelException{
		// All line origins of the pick list.
		return pdPickListLineOrigin.getAllPLLOriginForPickList(pickListID);
	}
	
	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException{
		// Pick-list line items that are drawn against active stock.
		return pdPickList.getPickListLinesItemsActiveStock(pickListID);
	}
	
	public ArrayList getPickListLinesItemsFromStock(long pickListID,boolean areaCode)  throws ServerArchipelException{
		// areaCode is forwarded so the delegate can include or group by area.
		return pdPickList.getPickListLinesItemsFromStock(pickListID,areaCode);
	}

	@Override
	public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc)throws ServerArchipelException{
		// Search-field rows of pick lists for the criteria.
		return pdPickList.getCollectionForSearchField(sc);
	}

	@Override
	public PersistentObject getStockDefinitionPerItem(long stockRoomID,
			long productID, long sizeID, boolean customerOwned,
			long customerID, boolean loadDetails) throws ServerArchipelException {
		// loadDetails is forwarded so the delegate decides how much of the stock definition to
		// fill.
		return pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID,productID,sizeID,customerOwned,customerID,loadDetails);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public long exportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException {
		// Returns what ExportPOKardexShuttle reports, or -1 after any exception has been passed to
		// ExceptionHandlerServer.
		try{ 
			ExportPOKardexShuttle exportPOKardexShuttle =Main.getBean(ExportPOKardexShuttle.class);
			return exportPOKardexShuttle.exportPurchaseOrders(purchaseOrderNo);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}
	
	@Override
	public boolean existTransForExportKardexShuttle(long purchaseOrderID)throws ServerArchipelException{
		// The receive history delegate answers for the purchase order.
		return pdReceiveInStockHistory.existTransForExportKardexShuttle(purchaseOrderID);
		
	}

	@AbsTransactional(throwToClient = StockRoomLockedException.class)
	public void lockStockRoomForPRGeneration(long stockRoomID) throws StockRoomLockedException, ServerArchipelException {
		
		// Asks the delegate which workstation holds the purchase-requisition generation lock for
		// the stockroom, giving it the current workstation ID. Any other workstation leads to
		// StockRoomLockedException, with a localized message built from StockRoom_Res and the same
		// locale fallback as the pick-list lock. This method itself makes no commit call.
		long workstationID = this.getSession().getWorkstation().getID();
		StockRoom sr = new StockRoom(stockRoomID);
		pdStockRoom.loadInfo(sr);
		Workstation ws = pdStockRoom.getPRGenLockingWorkstation(stockRoomID, workstationID);
		if(ws.getID()!= workstationID){
			pdWorkstation.loadInfo(ws);
			ABSResourceBundle res2 = null;
			String errMsg = "";
			try {
				res2 = ABSResourceBundle.getBundle("StockRoom_Res", this.getSession().getLocale());
				errMsg = res2.getString("Stockroom") + " "+ sr.getCode() +" "+ res2.getString("StockRoomIsCurrentlyProcessed")  +" "+ ws.getCode()+ " "+ ws.getDescription()+". " + res2.getString("ProcessingNotAllowed");
			} catch (MissingResourceException me) {
				res2 = ABSResourceBundle.getBundle("StockRoom_Res");
				errMsg = res2.getString("Stockroom") + " "+ sr.getCode() +" "+ res2.getString("StockRoomIsCurrentlyProcessed")  +" "+ ws.getCode()+ " "+ ws.getDescription()+". " + res2.getString("ProcessingNotAllowed");
			}
			throw new StockRoomLockedException(errMsg);
		}
	}

	@AbsTransactional(doCommit=true)
	public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException {
		// The stockroom delegate clears the generation lock, and the change commits on return.
		pdStockRoom.releaseStockRoomForPRGeneration(stockRoomID);
	}

	@Override
	public long getWONumberForPL(long pickListID) throws ServerArchipelException {
		// The work order number is found for the pick list.
		return pdPickList.getWONumberForPL(pickListID);
	}

	@Override
	public PickListLineOrigin getDefaultIssueQty(long pickListLineOriginID)
			throws ServerArchipelException {
		// The default issue quantity is read for one line origin.
		return pdPickListLineOrigin.getDefaultIssueQty(pickListLineOriginID);
	}

	@Override
	public StockRoomServicingBU loadSRBU(long stockRoomID, long processBU)
			throws ServerArchipelException {
		// The servicing record for stockroom and business unit is loaded by the servicing
		// delegate.
		return pdStockRoomServicingBU.loadSRBU(stockRoomID, processBU);
	}
	
	/**
	 * Updates stock quantity difference
	 * @param stockQuantity
	 * @param diff
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public void updateStockDifference(StockQuantity stockQuantity, long diff) throws ServerArchipelException{
		// The quantity and difference go to the quantity delegate; the change commits on return.
		pdStockQuantity.updateStockDifference(stockQuantity,diff);
	}

	public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID,SelectionCriteria sc, long productID, boolean allProducts) throws ServerArchipelException{
		// Like getAllProductsPerStockRoom, with an extra product ID for supplier definition.
		return pdStockRoom.getProdPerStockRoomDefineSupp(stockroomID, laundryOwned, customerRelatedID, sc, productID, allProducts);
	}

	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException{
		// The stock definition items are forwarded for the new and used sizes per supplier
		// definition.
		return pdStockRoom.getAllSizesPerStockPerNewUsedDefSupp (stockDefinitionItems);
	}

	public ArrayList getSupplierProduct(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria select supplier products by supplier type.
		return pdSupplierProduct.getCollectionForSupplierType(sc);
	}

	/**
	 * Get the information for moving stock within the stockroom
	 * 
	 * @param fromLocationID
	 * @param productFrom
	 * @param productTo
	 * @param sizeFrom
	 * @param sizeTo
	 * @param stockGradeType
	 * @param customerRelatedStock
	 * @param customerOwnedStock
	 * @param relatedCustomerID
	 * @param uniqueItemIDs
	 * @param minStockroomID
	 * @return
	 */
	@Override
	public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID,
			String productFrom, String productTo, String sizeFrom,
			String sizeTo, int stockGradeType, boolean customerRelatedStock,
			boolean customerOwnedStock, long relatedCustomerID,
			ArrayList uniqueItemIDs, long minStockroomID) throws ServerArchipelException {
		// All eleven filters go unchanged to the unique item delegate.
		return pdUniqueItem.getInfoForMoveStockWithinStockRoom(fromLocationID,productFrom,productTo,
				sizeFrom,sizeTo,stockGradeType,customerRelatedStock,
				customerOwnedStock,relatedCustomerID,
				uniqueItemIDs,minStockroomID);
	}

	@Override
	public String getProductDescriptionForProduct(long productID) throws ServerArchipelException {
		// The product description comes from the product delegate.
		return pdProduct.getProductDescriptionForProduct(productID);
	}

	/**
	 * Gets OOS Actions for stockroom
	 * @param stockRoomID Id of stockroom
	 * @return Collection of {@link StockroomOOSActions}
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
		// The ADVANCEDPURCHASING module on the current business unit's plant selects which
		// delegate query runs. If the module check throws, the exception is logged and the module
		// counts as absent.
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance()
					.hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING=false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		if (hasADVANCEDPURCHASING){
			return pdStockRoom.getAllStockroomOOSActions(stockRoomID);
		}else{
			return pdStockRoom.getAllStockroomOOSActionsWithoutAdvancedPurchasing(stockRoomID);
		}
	}

	public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
		// Empty OOS action entries for the stockroom.
		return pdStockRoom.getEmptyStockroomOOSActions( stockRoomID);
	}
	
	@Override
	public ArrayList<OOSRestriction> getAllRestrictions(long oosActionID) throws ServerArchipelException {
		// Restrictions that belong to one OOS action.
		return pdStockRoom.getAllRestrictions(oosActionID );
	}

	@AbsTransactional(doCommit=true)
	public void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException 
	{
		// addMode is forwarded so the delegate can add rather than update; the change commits on
		// return.
		pdStockRoom.updateStockroomOOSActions(stockOOSActions,addMode);
	}
	
	@Override
	@AbsTransactional(doCommit=true)
	public void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException {

		// The supply chain list goes whole to its delegate and commits on return.
		pdInternalSupplyChain.updateInternalSupplyChains(iscList);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID,
			Boolean isRelatedCustomer, long relatedCustomerID) throws ServerArchipelException {
		// Marked doCommit, so the transaction commits on return even though the method only
		// returns the check result.
		boolean ret = false;
		ret = pdStockReservationPerGrade.checkOutOfService(stockRoomID,productID,sizeID,qualityGradeID,isRelatedCustomer,relatedCustomerID);
		return ret;
	}
	
	@Override
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException 
	{
		// Reservations of one emblem work order line.
		return pdWorkOrderLineEmblemReservation.getCollectionForEmblemReservation(workOrderLineEmblem_ID);
	}
	
	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int relatedType) throws ServerArchipelException 
	{
		// relatedType is forwarded so the delegate can choose between suppliers and customers of
		// the stockroom.
		return pdSupplier.getSupplierAndCustomerForStockRoom(stockRoomID, relatedType);
	}
	
	public ArrayList getStockroomNonBusinessDaysCollection(long stockRoomID, int year) throws ServerArchipelException {
		// Non-business days of the stockroom for one year.
		return pdNonBusinessDay.getStockroomCollection(stockRoomID, year);
	}

	@AbsTransactional(doCommit = true)
	public void storeAllNonBusinessDaysForStockroom(ArrayList list) throws ServerArchipelException {

		// The whole list is stored through its delegate and commits on return.
		pdNonBusinessDay.storeAllNonBusinessDays(list);
	}

	public long getQuantityPickableForCustomerRelatedWOL(long workOrderlineID, boolean billToCustomerRelated, long customerID, long productID, long sizeID, boolean nonUnique)throws ServerArchipelException {
		// Sums the line's reservation rows: column 12 alone for non-unique stock, columns 2 plus
		// 12 otherwise. Example: rows (2=3, 12=4) and (2=1, 12=2) give 6 for non-unique and 10
		// otherwise. Both columns must hold Long values.
		long availableStock=0;
		ArrayList result= pdWorkOrderLine.getReservationsPerWorkOrderLine(workOrderlineID,billToCustomerRelated,customerID,stockRoomService.isStoreNonUniquePerLocation(),productID,sizeID);
		if (result!=null&&result.size()>0){	
			for(Iterator it= result.iterator();it.hasNext();){
				ArrayList record = (ArrayList)it.next();
				availableStock+=nonUnique?(Long)record.get(12):((Long)record.get(2))+((Long)record.get(12));
			}
		}
		
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance()
					.hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING=false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// With the ADVANCEDPURCHASING module, checked as in getAllStockroomOOSActions, the
		// allocated back-order quantities are added: element 0 alone for non-unique, elements 0
		// and 1 otherwise. Allocations (2, 5) add 2 or 7.
		if (hasADVANCEDPURCHASING){
			
			ArrayList<Long> allocatedQuantities = pdBackOrderAllocationWOL.getAllocatedQuantityForWOL(workOrderlineID,nonUnique);	
			if(allocatedQuantities!= null && allocatedQuantities.size()>0)
			{
				availableStock+=nonUnique ? allocatedQuantities.get(0) : (allocatedQuantities.get(0) + allocatedQuantities.get(1));
			}
		}
		
		return availableStock;
	}

	public long getQuantityPickableForWOL(long workOrderlineID, long customerID,
			boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique,
			boolean addModif,long debtorOrMasterAccountID,
			boolean isBillToCustomer,long prefferedStockroomID,int originWO,boolean woForWearers)throws ServerArchipelException {
		
		long availableStock=0;
		// Starts from getAvailableStock with the debtor-or-master-account rule and -999 as the
		// origin.
		availableStock=getAvailableStock( customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique, addModif,debtorOrMasterAccountID,isBillToCustomer,prefferedStockroomID,-999,woForWearers);
		
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING=false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		// Here allocations are subtracted, and both elements are always taken regardless of
		// onlyNonUnique. Example: 20 available with allocations (2, 5) leaves 13.
		if (hasADVANCEDPURCHASING){
			
			ArrayList<Long> allocatedQuantities = pdBackOrderAllocationWOL.getAllocatedQuantityForWOL(workOrderlineID,onlyNonUnique);	
			
			if(allocatedQuantities!= null && allocatedQuantities.size()>0)
			{
				availableStock=availableStock - (allocatedQuantities.get(0) + allocatedQuantities.get(1));
			}
		}
		
		return availableStock;
	}

	@Override
	public ArrayList getAllStockRoomsManagedByPlant(long plantID) throws ServerArchipelException {
		// Collects the stockrooms managed by each business unit of the plant, keeping only units
		// whose plant ID matches again. The lists are concatenated, so a stockroom returned for
		// two units appears twice.
		ArrayList stockrooms = new ArrayList();
		Iterator it;
		BusinessUnit bu;
		//get all business units 
		ArrayList dataArray = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantID);
		for( it = dataArray.iterator();it.hasNext();){
			bu = (BusinessUnit) it.next();
			
			if (bu.getPlant().getID() == plantID)
				stockrooms.addAll(pdStockRoom.getAllStockRoomsManagedByBU(bu));
		}
		return stockrooms;
	}

	/**
	 * Generate purchase requisitions for a given selected criteria of products
	 * @param pl Callback object
	 * @param sc SelectionCriteria selection criteria
	 * @throws ServerArchipelException
	 */	
	@Override
	@AbsTransactional(doCommit=true)
	public void generatePurchaseRequisitions(obvatia.callback.CallbackObject pl, obvatia.util.SelectionCriteria sc)
			throws ServerArchipelException {
		// The PurchaseRequisitionProcessing bean generates the requisitions for the criteria and
		// reports progress through the callback; the work commits on return.
		PurchaseRequisitionProcessing prg = Main.getBean(PurchaseRequisitionProcessing.class);
		prg.generatePurchaseRequisitions(pl, sc);		
	}

	@Override
	public Supplier getInternalSupplierForStockroomCode(String locationCode) throws ServerArchipelException {
		// The internal supplier is found by stockroom location code.
		return pdSupplier.getInternalSupplierForStockroomCode(locationCode);
	}

	public ArrayList<OOSAction> getAllOOSActions() throws ServerArchipelException {
		// The same module check as getAllStockroomOOSActions, but the flag is handed to the
		// delegate instead of choosing a query here.
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance()
					.hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING=false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return pdOOSAction.getAllOOSActions(hasADVANCEDPURCHASING);
	}

	/**
	 * saves a manual purchase requisition
	 * 
	 * @param purchReq
	 * @param isUpdate
	 * @param updatePricesForOtherUsers
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void saveManualPurchaseRequisition(PurchaseRequisition purchReq, boolean isUpdate, boolean updatePricesForOtherUsers) throws ServerArchipelException {


		// The processing bean saves the requisition, with isUpdate and updatePricesForOtherUsers
		// unchanged; the save commits on return.
		PurchaseRequisitionProcessing prProcessing = Main.getBean(
					PurchaseRequisitionProcessing.class);
		
		prProcessing.saveManualPurchaseRequisition(purchReq,isUpdate,updatePricesForOtherUsers);
	}

	@AbsTransactional(doCommit=true)
	public void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID,int gradeCategory) throws ServerArchipelException {

		// Removes the chains for stockroom, stock definition and grade category, and commits.
		pdInternalSupplyChain.deleteInternalSupplyChains(stockRoomID,stockDefinitionPerItemID,gradeCategory);
	}

	public ArrayList getAllSuppliers(long stockRoomID) throws ServerArchipelException
	{
		// Every supplier of the stockroom, as the stockroom delegate returns them.
		return pdStockRoom.getAllSuppliers(stockRoomID);
	}

	/**
	 * returns the name+description that represents an AppServer user for the purchaseOrderRepresentative
	 * 
	 * @param systemUserID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public String getUserDescriptionForPurchaseOrderRepresentatives(long systemUserID) throws ServerArchipelException{

		String description=null;
		Employee employee=null;
		// Prefers the linked employee, shown as employee number, " | ", then name, so employee
		// number 17 gives "17 | " followed by the name. With no employee it falls back to the
		// AppServer system user name.
		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);
		
		if (employee!=null){
			description = employee.getEmployeeNumber()+ " | "+ employee.getName();
		}else{
			description = AppServer.getInstance().getSysUserName(systemUserID);
		}

		return description;
	}

	/**
	 * returns the name+description of the user that did the first reception of the purchase order
	 * 
	 * @param purchaseOrderID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public String getFirstReceptionUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) 
	throws ServerArchipelException{

		String description="";
		Employee employee = null;
		Timestamp transactionTimestamp=null;

		// Returns "" when there is no reception timestamp or the user ID at that timestamp is
		// negative. Otherwise it formats the user like
		// getUserDescriptionForPurchaseOrderRepresentatives. The timestamp comes first because the
		// user lookup is keyed by it.
		transactionTimestamp = pdPurchaseOrderStockTransaction.getFirstReceptionTimestampForPO(purchaseOrderID);
		if (transactionTimestamp==null){return description;}

		long systemUserID=pdPurchaseOrderStockTransaction.getFirstReceptionSystemUserForPO(purchaseOrderID, transactionTimestamp);
		if (systemUserID < 0 ){return description;}

		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);

		if (employee!=null){
			description = employee.getEmployeeNumber()+ " | "+ employee.getName();
		}else{
			description = AppServer.getInstance().getSysUserName(systemUserID);
		}

		return description;
	}

	/**
	 * returns the collection of {@link DTOPurchaseOrderApproval} for the given criteria
	 * 
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) 
	throws ServerArchipelException {

		List<DTOPurchaseOrderApproval> poApprovals = new ArrayList<DTOPurchaseOrderApproval>();
		// The approval rows for the criteria come from the approval delegate.
		poApprovals = pdPurchaseOrderApproval.getPurchaseOrderApprovalCollectionForPO(sc);

		return poApprovals;
	}

	@Override
	public Employee getEmployeeForNumberAndPlantOfBU(long number, long businessUnitID, boolean checkActive) 
	throws ServerArchipelException
	{
		Employee employee=null;
		// checkActive is forwarded so the delegate can skip inactive employees.
		employee = pdEmployee.getEmployeeForNumberAndPlantOfBU(number, businessUnitID, checkActive);
		return employee;
	}

	@Override
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) 
	throws ServerArchipelException
	{
		OrderPriority orderPriority = null;
		// The default priority for the order category comes from the priority delegate.
		orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory( orderCategory);
		return orderPriority;
	}

	@Override
	public Country getCountryForStockroom( long stockRoomID) throws ServerArchipelException {
		Country country = null;
		// The country of the stockroom comes from the country delegate.
		country = pdCountry.getCountryForStockroom( stockRoomID);
		return country;
	}
	
	@Override
	public Country getCountryOfCustomer( long customerID) throws ServerArchipelException {
		Country country = null;
		// The country of the customer comes from the same delegate.
		country = pdCountry.getCountryOfCustomer( customerID);
		return country;
	}

	/**
	 * returns the collection of {@link DTOPOLineConfimation} for the given criteria
	 * 
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria sc) 
	throws ServerArchipelException {

		List<DTOPOLineConfimation> poLineConfirmations = new ArrayList<DTOPOLineConfimation>();
		// The confirmation rows for the criteria come from the confirmation delegate.
		poLineConfirmations = pdPOLineConfirmation.getPOLineConfimationsCollectionForPO(sc);

		return poLineConfirmations;
	}

	@Override
	public Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Timestamp transactionTimestamp = null;
		// The earliest confirmation timestamp of the purchase order, or whatever the delegate
		// returns when none exists.
		transactionTimestamp = pdPOLineConfirmation.getFirstConfirmationDate(purchaseOrderID);		
		return transactionTimestamp;
	}

	@Override
	public String getFirstConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) 
	throws ServerArchipelException {
		String description="";
		Employee employee = null;
		Timestamp transactionTimestamp=null;

		// Same steps as the first-reception description, using the first confirmation timestamp
		// and its user.
		transactionTimestamp = pdPOLineConfirmation.getFirstConfirmationDate(purchaseOrderID);
		if (transactionTimestamp==null){return description;}

		long systemUserID=pdPOLineConfirmation.getFirstConfirmationSystemUser(purchaseOrderID, transactionTimestamp);
		if (systemUserID < 0 ){return description;}

		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);

		if (employee!=null){
			description = employee.getEmployeeNumber()+ " | "+ employee.getName();
		}else{
			description = AppServer.getInstance().getSysUserName(systemUserID);
		}

		return description;

	}

	@Override
	public Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Timestamp transactionTimestamp = null;
		// The latest confirmation timestamp of the purchase order.
		transactionTimestamp = pdPOLineConfirmation.getLastConfirmationDate(purchaseOrderID);	
		
		return transactionTimestamp;
	}

	@Override
	public String getLastConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) 
	throws ServerArchipelException {

		String description="";
		Employee employee = null;
		Timestamp transactionTimestamp=null;

		// Mirrors the first-confirmation description with the last confirmation timestamp and its
		// user.
		transactionTimestamp = pdPOLineConfirmation.getLastConfirmationDate(purchaseOrderID);
		if (transactionTimestamp==null){return description;}

		long systemUserID=pdPOLineConfirmation.getLastConfirmationSystemUser(purchaseOrderID, transactionTimestamp);
		if (systemUserID < 0 ){return description;}

		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);

		if (employee!=null){
			description = employee.getEmployeeNumber()+ " | "+ employee.getName();
		}else{
			description = AppServer.getInstance().getSysUserName(systemUserID);
		}

		return description;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> listPReq, 
																					boolean combinePurchaseCategory) 
	throws ServerArchipelException {
		ArrayList<PurchaseOrderHeader> result = new ArrayList<PurchaseOrderHeader>();
		// The integer setting AUTOMPROCINTPO is read first; if reading fails it stays 0 and the
		// error is only logged. Orders are then generated. Only when the setting equals 2 and at
		// least one order came back is each order's quantity difference put on replenishment.
		// Everything commits on return.
		int useAutomProcIntPO = 0;
		
		try {
			useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		GeneratePurchaseOrdersFromPurchaseRequisitions prg = Main
				.getBean(GeneratePurchaseOrdersFromPurchaseRequisitions.class);

		PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
		
		result = prg.generatePurchaseOrdersFromPRequisions(listPReq, combinePurchaseCategory);
		
		//update the replenishment
		if(useAutomProcIntPO == 2 && result!= null && !result.isEmpty()) {
			for(PurchaseOrderHeader poh: result) {
				purchaseOrderProcessing.putGeneratedDiffPurchaseOrderQuantityOnReplenishment(poh.getID());
			}
		}
		
		return result;
	}

	@Override
	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long polID) throws ServerArchipelException {
		
		// Work order lines linked to the purchase order line ID.
		return pdWorkOrder.getWorkOrderLinesForAdvancedPurchasingPO(polID);
	}

	public ArrayList<PurchaseOrderLineDetail> getPurchaseOrderLineDetails(SelectionCriteria sc) throws ServerArchipelException {
		// Detail rows of purchase order lines for the criteria.
		return pdPurchaseOrderLineDetail.getCollection(sc);
	}
	public ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException {
		// Trucks that hold stock locations for the stockroom.
		return pdTruck.getTruckStockLocations(stockId);
	}

	/**
	 * Retrieves the Purchase Order Lines collection needed for the Receive in Stock from PO Dialog
	 * @param purchaseOrderHeaderID PurchaseOrderHeaderID
	 * @param showIncomplete
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) 
			throws ServerArchipelException{

		// showIncomplete is forwarded so the delegate can include lines not yet fully received.
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromPO(purchaseOrderHeaderID, showIncomplete);
	}
	
	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {

		// The internal-PO counterpart of the query above, with the same two arguments.
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromInternalPO(purchaseOrderHeaderID, showIncomplete);
	}
	
	@Override
	public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException {
		// The check-in location test takes the ship-to value alongside the stockroom.
		return pdStockRoom.hasCheckInLocation(stockroomID, shipTo);
	}

	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID)
			throws ServerArchipelException {
		
		// Monitor rows for the stockroom, optionally limited to one location and including
		// completed lines.
		return pdStockQuantity.getCheckinMonitorLines(stockroomID, showCompletedLines, stockroomLocationID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, 
			List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		// The check-in logic lives in CheckInItemsFromPOProcessing. This method and the three
		// check-in methods after it only fetch that bean, forward their arguments and commit on
		// return.
		return Main.getBean(CheckInItemsFromPOProcessing.class)
				.checkInItemsInStockFromPO(purchaseOrderHeader, stockroom, checkinLocationForStockRoom, lines, reasonCodeID, receiptNumber,
											supplierDelNoteNumber);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, int typeOfMerchandise, long reasonCodeID, 
			List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException {
		// Corrections to checked-in quantities go to the same check-in bean.
		Main.getBean(CheckInItemsFromPOProcessing.class)
		.correctCheckedInQuantities(stockroom, checkinLocationForStockRoom,typeOfMerchandise, reasonCodeID, lines);
		
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, 
			long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		// Work order preparation from the checked-in quantities goes to the same check-in bean.
		Main.getBean(CheckInItemsFromPOProcessing.class)
		.prepareWOsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, 
				purchaseOrderLineID, stockReservationPerGradeID,typeOfMerchandise, lines);
	}

	@AbsTransactional(doCommit=true)
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, 
			long stockReservationPerGradeID, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) 
			throws ServerArchipelException {
		// Put-away from the check-in location goes to the same check-in bean.
		Main.getBean(CheckInItemsFromPOProcessing.class)
		.putAwayItemsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, 
				stockReservationPerGradeID, typeOfMerchandise, reasonCodeID, lines);
		
	}

	@Override
	public StockRoomLocation getStandardStockRoomLocation(long stockRoomID,
			String locationTypeColumn) throws ServerArchipelException {
		// locationTypeColumn is forwarded so the delegate knows which standard location column to
		// read.
		return pdStockRoomLocation.getStandardStockRoomLocation(stockRoomID, locationTypeColumn);
	}

	@Override
	public ArrayList loadStockRoomForScreen(StockRoom stockroom)	throws ServerArchipelException {	
		// Screen data for the stockroom object is loaded by the stockroom delegate.
		return pdStockRoom.loadStockRoomForScreen(stockroom);
	}
	
	/**
	 *  Returns the purchase order information for this 
	 * Stockroom location,Product,Size,Quality
	 */
	@Override
	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations (long stockroomLocationID,long productID, long sizeDefinitionID,long qualityGradeID)
			throws ServerArchipelException {
		// The receive history delegate supplies the purchase order data for location, product,
		// size and grade.
		return pdReceiveInStockHistory.getPurchaseOrderInformations ( stockroomLocationID, productID,  sizeDefinitionID, qualityGradeID);
	}

	@Override
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise)
			throws ServerArchipelException {

		// Two flags are fixed for the delegate: false, then true, placed before typeOfMerchandise.
		return pdReceiveInStockHistory.getCheckinHistoryLines(stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID, false, true, typeOfMerchandise);
	}

	@Override
	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise)
	throws ServerArchipelException {
		
		// Linked work order lines for the check-in, by location, line and reservation.
		return pdReceiveInStockHistory.getCheckinWOLines(stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID, typeOfMerchandise);
	}

	@Override
	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(
			long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {
		// Put-away rows for the location and grade reservation.
		return pdReceiveInStockHistory.getCheckinPutAwayLines(stockroomLocationID,stockReservationPerGradeID);
	}
	
	/**
	 * Calculate the expected delivery date for Extended Customer Service for PSFM
	 * @param stockRoomID
	 * @param customerID
	 * @param wearerID
	 * @param productID
	 * @param businessUnitID
	 * @param lminimumFutureDate
	 * @param includePODeliveryTerms
	 * @param departmentID
	 * @param prewash
	 * @param typeOfMerchandise
	 * @return 
	 * @throws ServerArchipelException
	 */
	@Override
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(
			long stockRoomID,
			long customerID, long wearerID,
			long productID, long businessUnitID, long lminimumFutureDate,
			boolean includePODeliveryTerms, long departmentID, int prewash, int typeOfMerchandise) throws ServerArchipelException {
		
		
		// Argument order matters: prewash is forwarded before departmentID, the reverse of this
		// method's own parameter order.
		return Main.getBean(ExpectedDeliveryDateHelper.class)
				.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, 
												 wearerID,  productID,  businessUnitID,  lminimumFutureDate,
												 includePODeliveryTerms, prewash, departmentID,typeOfMerchandise);
	}
	
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(
			long  stockRoomID,
			long customerID,
			long wearerID,
			long businessUnitID,
			long lminimumFutureDate,
			boolean includePODeliveryTerms,
			long processingBusinessUnitID,
			int preWash,
			long departmentID,
			int typeOfMerchandise
	) throws ServerArchipelException{

		// The helper receives a trailing 0 beyond this method's own parameters.
		return Main.getBean(ExpectedDeliveryDateHelper.class)
				.calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID,
						businessUnitID, lminimumFutureDate, includePODeliveryTerms,processingBusinessUnitID, preWash, departmentID, typeOfMerchandise,0);

	}
	
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID,
			long customerID,
			long productID,
			long businessUnitID,
			long lminimumFutureDate,
			int prewash
			) throws ServerArchipelException{

		// Shipping-date calculation per product, delegated to the same helper.
		return Main.getBean(ExpectedDeliveryDateHelper.class)
				.calculateInternalShippingDateForExtendedCustomerServiceForProduct(stockRoomID, customerID, productID, businessUnitID,lminimumFutureDate, prewash);

	}

	public long computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		// The helper's date is converted to a long with ABSUtil.fromDateToLong.
		return ABSUtil.fromDateToLong(  Main.getBean(ExpectedDeliveryDateHelper.class).computeWorkOrderExpectedDeliveryDate(wo));
	}

	/**
	 * Get quantity reserved for workorderline
	 * @param workOrderLineID id of work order line
	 * @return Qty reserved
	 * @throws ServerArchipelException
	 */
	@Override
	public int getQuantityReservedForWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		// The reserved quantity of the line comes from the reservation delegate.
		return pdWorkOrderLineReservation.getQuantityReservedPerWOL(workOrderLineID);
	}
	
	@Override
	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException{
		// stockRoomService builds the string for the grade reservation.
		return stockRoomService.getInternalSupplyChainStockroomsAsString(stockReservationPerGrade);
	}

	/**
	 * links the purchase requisitions to a replenishment purchase order
	 * @param pl
	 * @param purchaseRequisitions
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl,
			List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		
		// The processing bean links the requisitions and reports progress through the callback;
		// the work commits on return.
		LinkPurchaseRequisitionsToReplenishmentPOProcessing process = Main.getBean(LinkPurchaseRequisitionsToReplenishmentPOProcessing.class);		
		process.linkPurchaseRequisitionsToReplenishmentPO(pl, purchaseRequisitions);
	}

	@Override
	public List<ProductPerStock> getAllSizesNotInStockForExistingProduct(long productID, long stockroomID)
			throws ServerArchipelException {
		// Answers through the stockroom delegate's per-new-used-supplier-definition variant.
		return pdStockRoom.getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(productID,stockroomID);
	}
	@Override
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
			// The default supplier for the business unit is chosen by stockRoomService.
			return stockRoomService.getProductDefaultSupplierForAdvancePurchasing(businessUnitID);
	}

	/**
	 * selects an alternative supplier for the purchase requisitions
	 * @param pl
	 * @param purchaseRequisitions
	 * @param supplier
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl,
			List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		// The processing bean reassigns the requisitions to the supplier; the work commits on
		// return.
		SelectPurchaseRequisitionAlternativeSupplierProcessing process = Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProcessing.class);		
		process.selectPurchaseRequisitionAlternativeSupplier(pl, purchaseRequisitions, supplier);
	}
	
	/**
	 * get the external suppliers that are valid for this laundryProductID and laundrySizeID
	 * 
	 * @param stockroomID
	 * @param laundryProductID
	 * @param laundrySizeID
	 * @throws ServerArchipelException
	 */
	@Override
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID,long laundryProductID, long laundrySizeID) throws ServerArchipelException{
		try{
			// Any exception is passed to ExceptionHandlerServer, and null is returned in place of
			// a list.
			return pdSupplier.getExternalSuppliersWithLinkedSupplierProducts(stockroomID,laundryProductID,laundrySizeID);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;			
		}
	}

	/**
	 * gets the Aggregated Supplier Price Term for the input purchase order line.
	 */
	@Override
	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException{
		// This lookup and the ordering-term lookup below are both answered by the
		// PurchaseOrderProcessing bean.
		return Main.getBean(PurchaseOrderProcessing.class).getAggSupplierPriceTerm(pol);
	}

	/**
	 * gets the Aggregated Supplier Ordering Term for the supplier product size.
	 */
	@Override
	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize)
			throws ServerArchipelException {
		// Ordering terms for the aggregated supplier product size.
		return Main.getBean(PurchaseOrderProcessing.class).getAggSupplierOrderingTerm(supplierProductSize);
	}
	
	/**
	 * selects an alternative supplier product size for the purchase requisition
	 * @param purchaseRequisition
	 * @param aggSupplierProductSizeID
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID) throws ServerArchipelException {
		SelectPurchaseRequisitionAlternativeSupplierProductProcessing process = Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProductProcessing.class);		
		// The processing bean switches the requisition to the chosen supplier product size; the
		// change commits on return.
		process.selectPurchaseRequisitionAlternativeSupplierProduct(purchaseRequisition, aggSupplierProductSizeID);
	}

	@Override
	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, 
			long customerID, long currencyID) throws ServerArchipelException {
		// All six keys, including currency, go to stockRoomService.
		return stockRoomService.getPurchasePrice(productID, sizeDefinitionID, finishingMethodID, stockRoomID, customerID, currencyID);
	}

	@Override
	public String getPlantCodeForStockRoom(long stockRoomID)
			throws ServerArchipelException {
		// Two lookups: the stockroom's plant ID, then that plant's code.
		long id = pdStockRoom.getPlantForStockroom(stockRoomID);
		return pdPlant.getPlantCodeByID(id);
	}

	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long stockroomID) throws ServerArchipelException {
		// The managing business unit comes back as a DTO from the stockroom delegate.
		return pdStockRoom.getManagedByBUForStockRoom(stockroomID);
	}
}
