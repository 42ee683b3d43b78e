package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.dto.DTOCodeDouble;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StockRoomService {

	public double convertToPlantCurrency(double pieceValue, Currency currency) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.convertToPlantCurrency is not written yet");
	}

	public Object correctStockReservation(StockReservationPerGrade stockReservationPerGrade, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.correctStockReservation is not written yet");
	}

	public long createOrGetStockDefinitionPerItem(long sourceStockroomID, long productID, long sizeDefinitionID, int value, boolean flag, boolean flag5) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockDefinitionPerItem is not written yet");
	}

	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, boolean flag5, long supplierID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockDefinitionPerItem is not written yet");
	}

	public long createOrGetStockReservationPerGrade(long stockDefPerItemID, long qualityGradeID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockReservationPerGrade is not written yet");
	}

	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLine, int quantityPerStockRoomLocation, String supplierDelNoteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStorePurchaseOrderStockTransaction is not written yet");
	}

	public Object createOrStoreStockQuantity(long stockResPerGradeID, long stockRoomLocationID, int value, boolean storeWithStandardSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockQuantity is not written yet");
	}

	public long createOrStoreStockTransaction(long stockResPerGradeID, long reasonCodeID, int quantityPerStockRoomLocation, boolean forUnique, long transactionType, boolean flag5, Date date, Timestamp timestamp, int value8, long stockRoomLocationID, int value10, int value11, Object value12, int value13, int value14, long uniqueItemLinkID, int value16, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockTransaction is not written yet");
	}

	public void createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockValueFifo is not written yet");
	}

	public PrintQueue createOrStoreUniqueItem(String primaryID, long uniqueItemID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, StockRoomLocation stockRoomLocation, Status status, Stay stay, Supplier supplier, long currencyID, boolean isTemporaryID, Modification modification, Modification modification17, Modification modification18, long stockRoomID, LabelLayout labelLayout, long poNumber, double purchasePrice, long transactionType, ArrayList uiList, boolean flag25, long purchaseOrderLineID, String supplierDelNoteNumber, long[] fabricCharges) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreUniqueItem is not written yet");
	}

	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long iD, int quantityPerStockRoomLocation) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreWorkOrderStockTransaction is not written yet");
	}

	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade qualityGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.findTransactionType is not written yet");
	}

	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean flag7, boolean isBillToCustomer, int prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock is not written yet");
	}

	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, boolean flag7, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock is not written yet");
	}

	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getInternalSupplyChainStockroomsAsString is not written yet");
	}

	public double getPieceValue(StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPieceValue is not written yet");
	}

	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getProductDefaultSupplierForAdvancePurchasing is not written yet");
	}

	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPurchasePrice is not written yet");
	}

	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getStockReservationPerGrade is not written yet");
	}

	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getStockRoomHighestPriorityForBU is not written yet");
	}

	public long getSumQtyNonUnique(long stockReservationPerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getSumQtyNonUnique is not written yet");
	}

	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.insertStockDefinitionPerItems is not written yet");
	}

	/** Whether the non-unique quantity is kept per stock room location (system setting STORENONUNIQUEPERLOCATION). */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		return AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	}

	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification, Modification modification17, Modification modification18, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, Object value22, boolean flag23, int value24, int value25, double amount, long transType, int value28, boolean flag29, String lotNumber, long stockTransferLineID, Object value32, Object value33, boolean flag34, long[] fabricCharges) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStock is not written yet");
	}

	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean flag1, String text, int value, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, Object value21, boolean flag22) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStockPO is not written yet");
	}

	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStockPO is not written yet");
	}

	public void updateStockDefinitionItems(long supplierID, List stockDefinitionItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.updateStockDefinitionItems is not written yet");
	}
}
