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

	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockRoom, StockRoomLocation stockRoomLocation, List<DTOPurchaseOrderLine> list, long id, long id5, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.checkInItemsInStockFromPO is not written yet");
	}

	public Object correctCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, int value, long id, List<DTOCheckinMonitorCorrections> list) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.correctCheckedInQuantities is not written yet");
	}

	public Object prepareWOsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long id, long id3, int value, List<DTOCheckinMonitorLinkedWOLines> list) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.prepareWOsBasedOnCheckedInQuantities is not written yet");
	}

	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long id, int value, long id4, List<DTOCheckinMonitorReplenishment> list) throws ServerArchipelException {
		throw new UnsupportedOperationException("CheckInItemsFromPOProcessing.putAwayItemsBasedOnCheckedInQuantities is not written yet");
	}
}
