package obvatia.bl.garment;

import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/** Checks the items of purchase orders in at a receiving stock room and handles what the check-in monitor gives. */
@Service
public class CheckInItemsFromPOProcessing {

	private StockRoomService stockRoomService;

	/**
	 * Receives what is checked in of each line into the stock room, on the check-in location (none: no location),
	 * the receipt number kept as the lot of the receipt. True when anything was checked in.
	 */
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockRoom, StockRoomLocation stockRoomLocation,
			List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		ArrayList stockRoomLocations = new ArrayList();
		stockRoomLocations.add(Long.valueOf(stockRoomLocation == null ? -1 : stockRoomLocation.getID()));
		long customerID = purchaseOrderHeader.getCustomer() == null ? -1 : purchaseOrderHeader.getCustomer().getID();
		boolean checkedIn = false;
		for (DTOPurchaseOrderLine dto : lines) {
			if (dto.getQuantityToCheckIn() <= 0) {
				continue;
			}
			PurchaseOrderLine line = dto.getPurchaseOrderLine();
			ArrayList quantities = new ArrayList();
			quantities.add(Integer.valueOf(dto.getQuantityToCheckIn()));
			stockRoomService.receiveItemIntoStockPO(line.isUniqueitem(), line.isUniqueitem(), null, -1, stockRoom.getID(), line.getProduct().getID(),
					line.getSizeDefinition().getID(), line.getQualityGrade().getID(), reasonCodeID, customerID != -1, customerID, stockRoomLocations, quantities,
					false, null, purchaseOrderHeader.getSupplier() == null ? -1 : purchaseOrderHeader.getSupplier().getID(), true, purchaseOrderHeader.getID(),
					line.getID(), false, receiptNumber > 0 ? String.valueOf(receiptNumber) : null, supplierDelNoteNumber);
			checkedIn = true;
		}
		return checkedIn;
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
