/*
 * Turns check-in monitor input into stock operations by delegating to StockRoomService, the
 * purchase order line and grade reservation delegates, and MoveStockProcess. Each public method
 * walks a list of DTO lines and performs one operation per line. A missing stock room location is
 * passed on as the id -1. The three collaborator fields are shared by all methods.
 */
package obvatia.bl.garment;

import obvatia.bl.Main;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDStockReservationPerGrade;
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

	/**
	 * Shared collaborators, dereferenced as soon as any line is processed, so they must be set
	 * before a method handles a non-empty list.
	 */
	private StockRoomService stockRoomService;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	/**
	 * Receives what is checked in of each line into the stock room, on the check-in location (none: no location),
	 * the receipt number kept as the lot of the receipt. True when anything was checked in.
	 */
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockRoom, StockRoomLocation stockRoomLocation,
			List<DTOPurchaseOrderLine> lines, long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		// A single raw list holding one location id, or -1 when no location is given. It is reused
		// for every line's receipt.
		ArrayList stockRoomLocations = new ArrayList();
		stockRoomLocations.add(Long.valueOf(stockRoomLocation == null ? -1 : stockRoomLocation.getID()));
		// -1 stands for no customer. The customerID != -1 argument below tells the receipt whether
		// a customer is linked.
		long customerID = purchaseOrderHeader.getCustomer() == null ? -1 : purchaseOrderHeader.getCustomer().getID();
		boolean checkedIn = false;
		for (DTOPurchaseOrderLine dto : lines) {
			// Lines with a zero or negative quantity are skipped and do not set the result. An
			// empty or all-skipped list returns false.
			if (dto.getQuantityToCheckIn() <= 0) {
				continue;
			}
			PurchaseOrderLine line = dto.getPurchaseOrderLine();
			// Each line gets a fresh single-entry quantity list that pairs with the single
			// location above. For example, 5 to check in gives [5] against [locationId].
			ArrayList quantities = new ArrayList();
			quantities.add(Integer.valueOf(dto.getQuantityToCheckIn()));
			// isUniqueitem fills two separate flags of the receipt call. Product, size definition
			// and quality grade must be non-null on the line. The supplier id is -1 when there is
			// no supplier. The receipt number is sent as text only when positive, so 1234 becomes
			// "1234" and 0 becomes null.
			stockRoomService.receiveItemIntoStockPO(line.isUniqueitem(), line.isUniqueitem(), null, -1, stockRoom.getID(), line.getProduct().getID(),
					line.getSizeDefinition().getID(), line.getQualityGrade().getID(), reasonCodeID, customerID != -1, customerID, stockRoomLocations, quantities,
					false, null, purchaseOrderHeader.getSupplier() == null ? -1 : purchaseOrderHeader.getSupplier().getID(), true, purchaseOrderHeader.getID(),
					line.getID(), false, receiptNumber > 0 ? String.valueOf(receiptNumber) : null, supplierDelNoteNumber);
			checkedIn = true;
		}
		return checkedIn;
	}

	/**
	 * Corrects what was checked in of each purchase order line by the quantity given: the line's received quantity and
	 * the stock of its grade reservation in the stock room, on the check-in location. Answers how many lines were corrected.
	 */
	public Object correctCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, int typeOfMerchandise, long reasonCodeID,
			List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException {
		int corrected = 0;
		for (DTOCheckinMonitorCorrections correction : lines) {
			// Each correction reloads its line by id, so the DTO only needs the id and the signed
			// correction.
			PurchaseOrderLine line = new PurchaseOrderLine(correction.getPurchaseOrderLineID());
			pdPurchaseOrderLine.load(line);
			// The correction is added, so a negative value lowers the total: received 10 with a
			// correction of -3 stores 7.
			line.setQuantityReceived(line.getQuantityReceived() + correction.getQuantityCorrection());
			pdPurchaseOrderLine.store(line);
			// The reservation is found by stock room, product, size and grade, with -1 and false
			// for the two middle criteria. When none exists, only the purchase order line is
			// corrected.
			StockReservationPerGrade reservation = stockRoomService.getStockReservationPerGrade(stockRoom.getID(), line.getProduct().getID(),
					line.getSizeDefinition().getID(), -1, false, line.getQualityGrade().getID());
			if (reservation != null) {
				// A ReasonCode is built only for a positive id and is null otherwise. The location
				// id is -1 when no location is given.
				stockRoomService.correctStockReservation(reservation, correction.getQuantityCorrection(), reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null,
						stockRoomLocation == null ? -1 : stockRoomLocation.getID(), true, 0);
			}
			// Counted even when no reservation was found, so the result is the number of lines
			// whose received quantity changed.
			corrected++;
		}
		// The count is boxed as an Integer. An empty list gives 0.
		return Integer.valueOf(corrected);
	}

	/** Reserves of the checked-in stock of the grade reservation what each work order line is to get. Answers the quantity reserved. */
	public Object prepareWOsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long purchaseOrderLineID,
			long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		int reserved = 0;
		for (DTOCheckinMonitorLinkedWOLines line : lines) {
			// Every work order line reserves from the same reservation id, and the total adds up:
			// lines of 2 and 3 reserve 5.
			pdStockReservationPerGrade.reserveQtyNonUnique(stockReservationPerGradeID, line.getQuantity());
			reserved += line.getQuantity();
		}
		return Integer.valueOf(reserved);
	}

	/** Puts the checked-in non-unique stock of the grade reservation away from the check-in location onto each location given. */
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockRoom, StockRoomLocation stockRoomLocation, long stockReservationPerGradeID, int typeOfMerchandise,
			long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException {
		// Finds or creates the reservation's stock quantity at the check-in location, passing 0
		// and true. Unlike the other methods, stockRoomLocation must not be null here.
		StockQuantity checkedIn = (StockQuantity) stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(), 0, true);
		// MoveStockProcess is fetched from the application context on every call rather than held
		// in a field.
		MoveStockProcess moveStockProcess = Main.getBean(MoveStockProcess.class);
		for (DTOCheckinMonitorReplenishment line : lines) {
			// A new StockQuantity with the check-in quantity's id carries only the amount to move,
			// so every line moves part of the same stock.
			StockQuantity toMove = new StockQuantity(checkedIn.getID());
			toMove.setQtyNonUnique(line.getQuantity());
			ArrayList nonUniqueItems = new ArrayList();
			nonUniqueItems.add(toMove);
			// Moves from the check-in location to the line's target location, with the same reason
			// code on every move.
			moveStockProcess.moveCWSStock(null, stockRoomLocation.getID(), false, null, null, null, null, 0, 0, false, false, true, -1, -1, line.getStockRoomLocationID(),
					false, false, null, reasonCodeID, false, null, nonUniqueItems, false, false, true);
		}
	}
}
