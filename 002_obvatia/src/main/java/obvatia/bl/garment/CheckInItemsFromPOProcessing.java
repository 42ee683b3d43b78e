package obvatia.bl.garment;

import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CheckInItemsFromPOProcessing {

	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockRoom, StockRoomLocation stockRoomLocation, List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.checkInItemsInStockFromPO");
	}

	public Object correctCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.correctCheckedInQuantities");
	}

	public Object prepareWOsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.prepareWOsBasedOnCheckedInQuantities");
	}

	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long stockReservationPerGradeID, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.putAwayItemsBasedOnCheckedInQuantities");
	}
}
