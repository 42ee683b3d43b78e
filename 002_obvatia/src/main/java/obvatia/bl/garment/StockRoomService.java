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

	public double convertToPlantCurrency(double amount, Currency currency) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.convertToPlantCurrency is not written yet");
	}

	public Object correctStockReservation(StockReservationPerGrade stockReservationPerGrade, int value, ReasonCode reasonCode, long id, boolean flag, long id5) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.correctStockReservation is not written yet");
	}

	public long createOrGetStockDefinitionPerItem(long id, long id1, long id2, int value, boolean flag, boolean flag5) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockDefinitionPerItem is not written yet");
	}

	public long createOrGetStockDefinitionPerItem(long id, long id1, long id2, long id3, boolean flag, boolean flag5, long id6) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockDefinitionPerItem is not written yet");
	}

	public long createOrGetStockReservationPerGrade(long id, long id1, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrGetStockReservationPerGrade is not written yet");
	}

	public void createOrStorePurchaseOrderStockTransaction(long id, long id1, int value, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStorePurchaseOrderStockTransaction is not written yet");
	}

	public Object createOrStoreStockQuantity(long id, long id1, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockQuantity is not written yet");
	}

	public long createOrStoreStockTransaction(long id, long id1, int value, boolean flag, long id4, boolean flag5, Date date, Timestamp timestamp, int value8, long id9, int value10, int value11, Object value12, int value13, int value14, long id15, int value16, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockTransaction is not written yet");
	}

	public void createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreStockValueFifo is not written yet");
	}

	public PrintQueue createOrStoreUniqueItem(String text, long id, long id2, long id3, long id4, int value, int value6, long id7, boolean flag, long id9, StockRoomLocation stockRoomLocation, Status status, Stay stay, Supplier supplier, long id14, boolean flag15, Modification modification, Modification modification17, Modification modification18, long id19, LabelLayout labelLayout, long id21, double amount, long id23, ArrayList arrayList, boolean flag25, long id26, String text27, long[] longs) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreUniqueItem is not written yet");
	}

	public void createOrStoreWorkOrderStockTransaction(long id, long id1, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.createOrStoreWorkOrderStockTransaction is not written yet");
	}

	public long findTransactionType(boolean flag, QualityGrade qualityGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.findTransactionType is not written yet");
	}

	public long getAvailableStock(long id, boolean flag, long id2, long id3, int value, boolean flag5, boolean flag6, boolean flag7, boolean flag8, int value9, int value10, boolean flag11) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock is not written yet");
	}

	public long getAvailableStock(long id, boolean flag, long id2, long id3, int value, boolean flag5, boolean flag6, boolean flag7, boolean flag8, long id9, int value10, boolean flag11) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getAvailableStock is not written yet");
	}

	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getInternalSupplyChainStockroomsAsString is not written yet");
	}

	public double getPieceValue(StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPieceValue is not written yet");
	}

	public Supplier getProductDefaultSupplierForAdvancePurchasing(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getProductDefaultSupplierForAdvancePurchasing is not written yet");
	}

	public DTOCodeDouble getPurchasePrice(long id, long id1, long id2, long id3, long id4, long id5) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getPurchasePrice is not written yet");
	}

	public StockReservationPerGrade getStockReservationPerGrade(long id, long id1, long id2, long id3, boolean flag, long id5) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getStockReservationPerGrade is not written yet");
	}

	public StockRoom getStockRoomHighestPriorityForBU(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getStockRoomHighestPriorityForBU is not written yet");
	}

	public long getSumQtyNonUnique(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.getSumQtyNonUnique is not written yet");
	}

	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> list) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.insertStockDefinitionPerItems is not written yet");
	}

	/** Whether the non-unique quantity is kept per stock room location (system setting STORENONUNIQUEPERLOCATION). */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		return AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	}

	public ArrayList<PrintQueue> receiveItemIntoStock(boolean flag, boolean flag1, String text, long id, long id4, long id5, long id6, long id7, int value, int value9, long id10, boolean flag11, long id12, ArrayList arrayList, ArrayList arrayList14, boolean flag15, Modification modification, Modification modification17, Modification modification18, LabelLayout labelLayout, long id20, boolean flag21, Object value22, boolean flag23, int value24, int value25, double amount, long id27, int value28, boolean flag29, String text30, long id31, Object value32, Object value33, boolean flag34, long[] longs) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStock is not written yet");
	}

	public ArrayList receiveItemIntoStockPO(boolean flag, boolean flag1, String text, int value, long id, long id5, long id6, long id7, long id8, boolean flag9, long id10, ArrayList arrayList, ArrayList arrayList12, boolean flag13, LabelLayout labelLayout, long id15, boolean flag16, long id17, long id18, boolean flag19, String text20, Object value21, boolean flag22) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStockPO is not written yet");
	}

	public ArrayList receiveItemIntoStockPO(boolean flag, boolean flag1, String text, long id, long id4, long id5, long id6, long id7, long id8, boolean flag9, long id10, ArrayList arrayList, ArrayList arrayList12, boolean flag13, LabelLayout labelLayout, long id15, boolean flag16, long id17, long id18, boolean flag19, String text20, String text21) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.receiveItemIntoStockPO is not written yet");
	}

	public void updateStockDefinitionItems(long supplierID, List stockDefinitionItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("StockRoomService.updateStockDefinitionItems is not written yet");
	}
}
