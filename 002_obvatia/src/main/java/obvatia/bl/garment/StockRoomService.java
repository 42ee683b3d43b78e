package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.dto.DTOCodeDouble;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.dal.garment.IPDPurchaseOrderStockTransaction;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.customer.Customer;
import obvatia.bl.Main;
import obvatia.bl.HelperService;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StockRoomService {

	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockTransaction pdStockTransaction;
	private IPDPurchaseOrderStockTransaction pdPurchaseOrderStockTransaction;
	private IPDStockRoom pdStockRoom;

	public double convertToPlantCurrency(double pieceValue, Currency currency) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.convertToPlantCurrency");
	}

	public Object correctStockReservation(StockReservationPerGrade stockReservationPerGrade, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.correctStockReservation");
	}

	/** As the one with a supplier, with none. */
	public long createOrGetStockDefinitionPerItem(long sourceStockroomID, long productID, long sizeDefinitionID, int customerID, boolean customerOwned, boolean createIfMissing) throws ServerArchipelException {
		return createOrGetStockDefinitionPerItem(sourceStockroomID, productID, sizeDefinitionID, (long) customerID, customerOwned, createIfMissing, -1L);
	}

	/**
	 * The id of the stock definition of the product and size in the stock room for the owner (no customer: -1);
	 * with createIfMissing one is made when there is none, with the supplier given as its default supplier.
	 */
	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, boolean createIfMissing,
			long supplierID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
		if (sdi != null) {
			return sdi.getID();
		}
		if (!createIfMissing) {
			return -1;
		}
		sdi = new StockDefinitionPerItem(-1);
		sdi.setStockRoom(new StockRoom(stockRoomID));
		sdi.setProduct(new Product(productID));
		sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		sdi.setCustomerOwned(customerOwned);
		sdi.setCustomer(customerID == -1 ? null : new Customer(customerID));
		sdi.setDefaultSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		return pdStockDefinitionPerItem.create(sdi);
	}

	/** The id of the reservation of the stock definition for the quality grade; with createIfMissing one is made when there is none. */
	public long createOrGetStockReservationPerGrade(long stockDefPerItemID, long qualityGradeID, boolean createIfMissing) throws ServerArchipelException {
		try {
			return HelperService.getIDByCode("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", "STOCKDEFINITIONPERITEM_ID", stockDefPerItemID,
					"QUALITYGRADE_ID", qualityGradeID);
		} catch (ExhaustedResultSetException | NoDataFoundException e) {
			if (!createIfMissing) {
				return -1;
			}
		}
		StockReservationPerGrade reservation = new StockReservationPerGrade(-1);
		reservation.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefPerItemID));
		reservation.setQualityGrade(new QualityGrade(qualityGradeID));
		return pdStockReservationPerGrade.create(reservation);
	}

	/** Records that the stock booking received the quantity of the purchase order line, with the supplier's delivery note number. */
	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int quantity, String supplierDelNoteNumber)
			throws ServerArchipelException {
		PurchaseOrderStockTransaction transaction = new PurchaseOrderStockTransaction(-1);
		transaction.setStockTransaction(new StockTransaction(stockTransactionID));
		transaction.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
		transaction.setQuantity(quantity);
		transaction.setSupplierDelNoteNumber(supplierDelNoteNumber);
		pdPurchaseOrderStockTransaction.create(transaction);
	}

	/**
	 * Adds unique items to the reservation's quantity on the location (a row is made for a location that has
	 * none of it yet); no location (-1) books nothing. Answers the stock quantity.
	 */
	public Object createOrStoreStockQuantity(long stockResPerGradeID, long stockRoomLocationID, int quantityUnique, boolean storeWithStandardSize)
			throws ServerArchipelException {
		if (stockRoomLocationID == -1) {
			return null;
		}
		long stockQuantityID;
		try {
			stockQuantityID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKQUANTITY_ID", "STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID, "STOCKROOMLOCATION_ID",
					stockRoomLocationID);
		} catch (ExhaustedResultSetException | NoDataFoundException e) {
			stockQuantityID = -1;
		}
		StockQuantity sq = new StockQuantity(stockQuantityID);
		if (stockQuantityID > 0) {
			pdStockQuantity.load(sq);
		} else {
			sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
			sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		}
		if (storeWithStandardSize) {
			sq.setQtyUnique(sq.getQtyUnique() + quantityUnique);
		} else {
			sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() + quantityUnique);
		}
		if (stockQuantityID > 0) {
			pdStockQuantity.store(sq);
		} else {
			pdStockQuantity.create(sq);
		}
		return sq;
	}

	/** Books a quantity on the grade reservation: a new stock transaction of the type, reason and location, on the day given. Answers its id. */
	public long createOrStoreStockTransaction(long stockResPerGradeID, long reasonCodeID, int quantityPerStockRoomLocation, boolean forUnique, long transactionType, boolean storeExisting, Date date, Timestamp timestamp, int value8, long stockRoomLocationID, int value10, int value11, Object value12, int value13, int value14, long uniqueItemLinkID, int value16, String text) throws ServerArchipelException {
		StockTransaction transaction = new StockTransaction(-1);
		transaction.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
		transaction.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		transaction.setQuantity(quantityPerStockRoomLocation);
		transaction.setUnique(forUnique);
		transaction.setTransactionType(transactionType);
		transaction.setStockRoomLocation(stockRoomLocationID == -1 ? null : new StockRoomLocation(stockRoomLocationID));
		transaction.setTransactionDate(date);
		transaction.setUniqueItemID(uniqueItemLinkID);
		return pdStockTransaction.create(transaction);
	}

	public void createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockValueFifo");
	}

	public PrintQueue createOrStoreUniqueItem(String primaryID, long uniqueItemID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, StockRoomLocation stockRoomLocation, Status status, Stay stay, Supplier supplier, long currencyID, boolean isTemporaryID, Modification modification1, Modification modification2, Modification modification3, long stockRoomID, LabelLayout labelLayout, long poNumber, double purchasePrice, long transactionType, ArrayList uiList, boolean notUpdatingTransferStock, long purchaseOrderLineID, String supplierDelNoteNumber, long[] fabricCharges) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreUniqueItem");
	}

	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long iD, int quantityPerStockRoomLocation) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreWorkOrderStockTransaction");
	}

	/**
	 * The stock transaction type of a receipt into stock: 402 for items that an undone pick returns to stock, 401
	 * for items of a grade that is not for new garments, 10 for new ones.
	 */
	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade qualityGrade) throws ServerArchipelException {
		if (undoPickAndReturnToStock) {
			return 402;
		}
		return qualityGrade.isNewGarment() ? 10 : 401;
	}

	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean ownCustomer, boolean isBillToCustomer, int prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock");
	}

	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean ownCustomer, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock");
	}

	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getInternalSupplyChainStockroomsAsString");
	}

	public double getPieceValue(StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPieceValue");
	}

	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getProductDefaultSupplierForAdvancePurchasing");
	}

	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPurchasePrice");
	}

	/** The reservation for the quality grade of the stock of the product and size in the stock room for the owner; null when there is none. */
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long qualityGradeID)
			throws ServerArchipelException {
		long stockDefPerItemID = createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, false, -1);
		long stockResPerGradeID = stockDefPerItemID > 0 ? createOrGetStockReservationPerGrade(stockDefPerItemID, qualityGradeID, false) : -1;
		if (stockResPerGradeID <= 0) {
			return null;
		}
		StockReservationPerGrade reservation = new StockReservationPerGrade(stockResPerGradeID);
		pdStockReservationPerGrade.loadInfo(reservation);
		return reservation;
	}

	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		return pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(buID);
	}

	public long getSumQtyNonUnique(long stockReservationPerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getSumQtyNonUnique");
	}

	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.insertStockDefinitionPerItems");
	}

	/** Whether the non-unique quantity is kept per stock room location (system setting STORENONUNIQUEPERLOCATION). */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		return AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	}

	/** Receives items into stock (ReceiveItemsInStockProcessing). */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification1, Modification modification2,
			Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, Supplier supplier,
			boolean recordPasiveStock, long poNumber, long currencyID, double purchasePrice, long transactionType, long purchaseOrderLineID,
			boolean isReceiveItemIntoStockPO, String lotNumber, long stockTransferLineID, ArrayList uiList, String supplierDelNoteNumber,
			boolean commitTransaction, long[] fabricCharges) throws ServerArchipelException {
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID,
				sizeDefinitionID, qualityGradeID, ageInWeeks, noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations, quantities,
				isTemporaryID, modification1, modification2, modification3, labelLayout, stockTransferHeaderID, isUpdatingTransferStock, supplier,
				recordPasiveStock, poNumber, currencyID, purchasePrice, transactionType, purchaseOrderLineID, isReceiveItemIntoStockPO, lotNumber,
				stockTransferLineID, uiList, supplierDelNoteNumber, commitTransaction, fabricCharges);
	}

	/** Receives the items of a purchase order line into stock; with commitTransaction the receipt is committed at once. */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID,
			boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber, boolean commitTransaction) throws ServerArchipelException {
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID,
				sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID,
				recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber, supplierDelNoteNumber, commitTransaction);
	}

	/** Receives the items of a purchase order line into stock (ReceiveItemsInStockProcessing). */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID,
			boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		return receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID,
				customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID, recordPasiveStock, purchaseOrderID, lineID,
				isUpdatingTransferStock, lotNumber, supplierDelNoteNumber, false);
	}

	public void updateStockDefinitionItems(long supplierID, List stockDefinitionItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.updateStockDefinitionItems");
	}
}
