/*
 * Three public entry points share two helpers. moveCWSStock and moveStockQuickScan move unique
 * items through moveUniqueItem, and moveStock books each owner change through moveQuantity. Every
 * entry point reports progress through a ProxyCallbackProgressListener whose endProcess always
 * runs in finally. All changes go through the data access objects and StockRoomService inside the
 * current Transaction, so one rollback undoes everything done in the call. moveCWSStock commits or
 * rolls back itself, moveStock only rolls back a test run, and moveStockQuickScan leaves the
 * transaction alone.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Service;

/**
 * Moves stock between the locations of a stock room: the unique items given and the non-unique quantities given (stock
 * quantity rows of the location moved from, each with the quantity to move) go onto the same grade reservation at the
 * location moved to. Stock also moves to another owner (moveStock). A test run counts what would move and stores
 * nothing; a final run commits.
 */
@Service
public class MoveStockProcess {

	/** The stock transaction type of stock moved to another owner or location. */
	static final long MOVE_TRANSACTION_TYPE = 20;

	/**
	 * None of these is assigned in this class. Each must be set from outside before a method runs,
	 * or the first call through it throws NullPointerException.
	 */
	private IPDStockQuantity pdStockQuantity;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockRoom pdStockRoom;
	private StockRoomService stockRoomService;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	/**
	 * Moves the unique items first, then the non-unique rows, all to toStockRoomLocationID. The
	 * answer counts one per unique item moved plus the quantity moved from each non-unique row.
	 */
	public Object moveCWSStock(CallbackObject callbackObject, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode,
			String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, boolean bGeneralStock,
			long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID, boolean overflowLocation, boolean changeGrade, QualityGrade qualityGrade,
			long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService,
			boolean calledFromCheckInMonitor) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		int moved = 0;
		try {
			proxyPL.startProcess();
			if (uniqueItemsIDs != null) {
				for (Object uniqueItemID : uniqueItemsIDs) {
					// A false result (no location, already there, or no matching reservation)
					// leaves the item out of the count, and the loop goes on.
					if (moveUniqueItem(((Number) uniqueItemID).longValue(), toStockRoomLocationID, reasonCodeID)) {
						moved++;
					}
				}
			}
			if (nonUniqueItems != null) {
				// The progress bar counts only the non-unique rows; unique items moved earlier do
				// not advance it.
				proxyPL.setNoOfUnitsBar(nonUniqueItems.size());
				for (Object item : nonUniqueItems) {
					StockQuantity toMove = (StockQuantity) item;
					// The passed row supplies only its ID and the requested quantity. The stored
					// quantity is reloaded from the database.
					StockQuantity from = new StockQuantity(toMove.getID());
					pdStockQuantity.load(from);
					// For a row holding 10: a request of 4 moves 4 and leaves 6, a request of 15
					// is capped at 10, and moveCompletely moves all 10 whatever was asked.
					int quantity = moveCompletely ? from.getQtyNonUnique() : Math.min(toMove.getQtyNonUnique(), from.getQtyNonUnique());
					from.setQtyNonUnique(from.getQtyNonUnique() - quantity);
					// The source is stored before the target is looked up. If the target is the
					// same row, the reload sees the reduced quantity, adding it back restores it,
					// and the net change is zero.
					pdStockQuantity.store(from);
					long toID;
					try {
						// This finds the quantity row of the same grade reservation at the target
						// location. Any exception from the lookup, like a non-positive id, leads
						// to a new row being created.
						toID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKQUANTITY_ID", "STOCKRESERVATIONPERGRADE_ID", from.getStockReservationPerGrade().getID(),
								"STOCKROOMLOCATION_ID", toStockRoomLocationID);
					} catch (Exception ex) {
						toID = -1;
					}
					StockQuantity to = new StockQuantity(toID);
					if (toID > 0) {
						pdStockQuantity.load(to);
						to.setQtyNonUnique(to.getQtyNonUnique() + quantity);
						pdStockQuantity.store(to);
					} else {
						to.setStockReservationPerGrade(from.getStockReservationPerGrade());
						to.setStockRoomLocation(new StockRoomLocation(toStockRoomLocationID));
						to.setQtyNonUnique(quantity);
						// The new row gets only the reservation, the location and the quantity
						// moved.
						pdStockQuantity.create(to);
					}
					// The quantity is added even when it is 0.
					moved += quantity;
					proxyPL.incrementBar();
				}
			}
			// Unique and non-unique changes share one transaction. A test run therefore undoes
			// both together, while the count still reports what would have moved.
			if (testRun) {
				Transaction.rollback();
			} else {
				Transaction.commit();
			}
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
		return Integer.valueOf(moved);
	}

	/**
	 * Moves non-unique stock to another owner: the grade reservations of the stock rooms, products and sizes in the
	 * ranges, of the grade (stockCondition, none: any) and of the owner given (owned by or related to the customer, or
	 * general) hand their non-unique quantity, on the reservation and on the locations in the location range, to the
	 * reservation of the same stock room, product, size and grade of the new owner (owned by or related to the new
	 * customer, or general), made when missing; with useOverflow only the quantity on the locations of the stock room's
	 * overflow location types moves. Each move is booked out and in with the reason. A test run counts
	 * what would move and stores nothing. Answers the quantity moved.
	 */
	public Object moveStock(CallbackObject callbackObject, long minStockRoom, long maxStockRoom, long minStockLoc, long maxStockLoc, String minProduct, String maxProduct,
			String minSize, String maxSize, int stockType, int stockCondition, boolean stockCustRel, boolean stockCustOwn, long stockCustNo, boolean useOverflow,
			boolean newRelStock, boolean newOwnStock, boolean newGenStock, long newCustNo, long reasonCodeID, boolean doTestRun) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		int moved = 0;
		try {
			proxyPL.startProcess();
			// Reservations are picked by stock room, product, size, grade and current owner. The
			// location range is applied later, per quantity row.
			ArrayList<StockReservationPerGrade> reservations = pdStockReservationPerGrade.getCollectionForMoveStock(minStockRoom, maxStockRoom, minProduct, maxProduct,
					minSize, maxSize, stockCondition, stockCustOwn, stockCustRel, stockCustNo);
			proxyPL.setNoOfUnitsBar(reservations.size());
			HashMap<Long, ArrayList<Long>> overflowLocationTypeIDsPerStockRoom = new HashMap<Long, ArrayList<Long>>();
			for (StockReservationPerGrade from : reservations) {
				StockDefinitionPerItem definition = from.getStockDefinitionPerItem();
				pdStockDefinitionPerItem.loadInfo(definition);
				// The item definition for the new owner is found or created. General stock passes
				// -1 as the customer, owned is set only for non-general stock, and the default
				// supplier carries over (-1 when there is none).
				long toDefinitionID = stockRoomService.createOrGetStockDefinitionPerItem(definition.getStockRoom().getID(), definition.getProduct().getID(),
						definition.getSizeDefinition().getID(), newGenStock ? -1 : newCustNo, newOwnStock && !newGenStock, true,
						definition.getDefaultSupplier() == null ? -1 : definition.getDefaultSupplier().getID());
				// The same definition means the owner does not change (general stock moved to
				// general, say), so nothing moves for this reservation.
				if (toDefinitionID == definition.getID()) {
					proxyPL.incrementBar();
					continue;
				}
				// The target reservation has the same grade on the new owner's definition, is
				// created when missing, and is loaded so that its quantity is current.
				StockReservationPerGrade to = new StockReservationPerGrade(
						stockRoomService.createOrGetStockReservationPerGrade(toDefinitionID, from.getQualityGrade().getID(), true));
				pdStockReservationPerGrade.loadInfo(to);
				Long stockRoomID = Long.valueOf(definition.getStockRoom().getID());
				// Overflow type IDs are cached per stock room, so each room's types are read at
				// most once per run.
				ArrayList<Long> overflowLocationTypeIDs = overflowLocationTypeIDsPerStockRoom.get(stockRoomID);
				if (useOverflow) {
					if (overflowLocationTypeIDs == null) {
						overflowLocationTypeIDs = new ArrayList<Long>();
						for (Object locationType : pdStockRoom.getAllLocationTypesPerStockroom(stockRoomID, true)) {
							overflowLocationTypeIDs.add(((LocationType) locationType).getID());
						}
						overflowLocationTypeIDsPerStockRoom.put(stockRoomID, overflowLocationTypeIDs);
					}
				} else {
					// Without useOverflow, the reservation-level quantity moves in full: a source
					// of 7 and a target of 3 become 0 and 10. With useOverflow, the reservation
					// totals are left as they are and only the location rows below move.
					moved += moveQuantity(from, to, from.getQtyNonUnique(), -1, reasonCodeID);
					// The target is raised before the source is zeroed, because the amount added
					// is read from the source.
					to.setQtyNonUnique(to.getQtyNonUnique() + from.getQtyNonUnique());
					from.setQtyNonUnique(0);
					pdStockReservationPerGrade.store(from);
					pdStockReservationPerGrade.store(to);
				}
				SelectionCriteria sc = new SelectionCriteria();
				// Only quantity rows of the source reservation are selected, with location IDs
				// from minStockLoc upward. The upper bound is added only when maxStockLoc is above
				// 0, so 0 means no upper limit.
				sc.addCondition("STOCKRESERVATIONPERGRADE_ID", SelectionCriteria.EQUAL, Long.valueOf(from.getID()), SelectionCriteria.AND);
				sc.addCondition("STOCKROOMLOCATION_ID", SelectionCriteria.GREATER_OR_EQUAL, Long.valueOf(minStockLoc), SelectionCriteria.AND);
				if (maxStockLoc > 0) {
					sc.addCondition("STOCKROOMLOCATION_ID", SelectionCriteria.LESS_OR_EQUAL, Long.valueOf(maxStockLoc), SelectionCriteria.AND);
				}
				for (Object row : pdStockQuantity.getCollection(sc)) {
					StockQuantity fromLocation = (StockQuantity) row;
					long locationID = fromLocation.getStockRoomLocation().getID();
					// With useOverflow, a row is skipped unless its location's type is among the
					// room's overflow types. The type is looked up once per row.
					if (useOverflow && !overflowLocationTypeIDs.contains(HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID", "LOCATIONTYPE_ID", locationID))) {
						continue;
					}
					// Adding 0 just fetches or creates the new reservation's row at the same
					// location. It is then raised by the source row's quantity: a source of 5 and
					// a target of 2 become 0 and 7.
					StockQuantity toLocation = (StockQuantity) stockRoomService.createOrStoreStockQuantity(to.getID(), locationID, 0, true);
					// Each location row gets its own out-and-in booking on that location.
					moved += moveQuantity(from, to, fromLocation.getQtyNonUnique(), locationID, reasonCodeID);
					toLocation.setQtyNonUnique(toLocation.getQtyNonUnique() + fromLocation.getQtyNonUnique());
					fromLocation.setQtyNonUnique(0);
					pdStockQuantity.store(fromLocation);
					pdStockQuantity.store(toLocation);
				}
				proxyPL.incrementBar();
			}
			// A final run is not committed here, unlike in moveCWSStock.
			if (doTestRun) {
				Transaction.rollback();
			}
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
		return Integer.valueOf(moved);
	}

	/** Books the quantity out of the one reservation and into the other on the location (-1: none); answers it. */
	private int moveQuantity(StockReservationPerGrade from, StockReservationPerGrade to, int quantity, long stockRoomLocationID, long reasonCodeID)
			throws ServerArchipelException {
		// A zero quantity books nothing, so empty rows leave no stock transactions behind.
		if (quantity == 0) {
			return 0;
		}
		// Both bookings use one time, so the pair shares the same date and timestamp.
		long time = System.currentTimeMillis();
		// The pair is -quantity on the source reservation and +quantity on the target, with the
		// same location as both from and to.
		stockRoomService.createOrStoreStockTransaction(from.getID(), reasonCodeID, -quantity, false, MOVE_TRANSACTION_TYPE, false, new Date(time), new Timestamp(time),
				stockRoomLocationID, stockRoomLocationID, 0, 0, null, 0, 0, -1, -1, "");
		stockRoomService.createOrStoreStockTransaction(to.getID(), reasonCodeID, quantity, false, MOVE_TRANSACTION_TYPE, false, new Date(time), new Timestamp(time),
				stockRoomLocationID, stockRoomLocationID, 0, 0, null, 0, 0, -1, -1, "");
		return quantity;
	}

	/**
	 * Moves the unique items scanned onto the location scanned (fromStockRoomLocationID, the one location of a quick
	 * scan) from the location each is on; an item on no location or already on it stays. Answers the ids of the items
	 * moved.
	 */
	public ArrayList moveStockQuickScan(CallbackObject callbackObject, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		ArrayList<Long> moved = new ArrayList<Long>();
		try {
			proxyPL.startProcess();
			// uniqueItemsIDs must not be null here, unlike in moveCWSStock, which checks for it.
			proxyPL.setNoOfUnitsBar(uniqueItemsIDs.size());
			for (Object uniqueItemID : uniqueItemsIDs) {
				long id = ((Number) uniqueItemID).longValue();
				// The scanned location is the target. Items already on it, or without a location
				// or reservation, are left out of the answer.
				if (moveUniqueItem(id, fromStockRoomLocationID, reasonCodeID)) {
					moved.add(Long.valueOf(id));
				}
				proxyPL.incrementBar();
			}
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
		return moved;
	}

	/**
	 * Moves the unique item from the location it is on to the other location of its stock room: one piece less on its
	 * grade reservation at the one, one more at the other, booked with the reason. False when it is on no location or
	 * already on that one, or when no reservation of its stock room, product, size, owner and grade holds it.
	 */
	private boolean moveUniqueItem(long uniqueItemID, long toStockRoomLocationID, long reasonCodeID) throws ServerArchipelException {
		UniqueItem item = new UniqueItem(uniqueItemID);
		pdUniqueItem.loadInfo(item);
		UniqueItemFixedInfo fixedInfo = item.getUniqueItemFixedInfo();
		// Without fixed info, a location and a grade, the item cannot be matched to a reservation
		// and location, so it stays where it is.
		if (fixedInfo == null || fixedInfo.getStockRoomLocation() == null || fixedInfo.getQualityGrade() == null
				|| fixedInfo.getStockRoomLocation().getID() == toStockRoomLocationID) {
			return false;
		}
		long fromStockRoomLocationID = fixedInfo.getStockRoomLocation().getID();
		// The stock room comes from the item's current location. That room's reservation is then
		// used on both sides of the move, so the target is booked under it too.
		long stockRoomID = HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID", "STOCKROOM_ID", Long.valueOf(fromStockRoomLocationID));
		// The owner key is the related customer's ID, or -1 when there is none, together with the
		// customer-owned flag.
		StockReservationPerGrade reservation = stockRoomService.getStockReservationPerGrade(stockRoomID, item.getProduct().getID(), item.getSizeDefinition().getID(),
				item.getRelatedCustomer() == null ? -1 : item.getRelatedCustomer().getID(), item.isCustomerOwned(), fixedInfo.getQualityGrade().getID());
		if (reservation == null) {
			return false;
		}
		// Adding 0 only fetches or creates the source row so its unique quantity can be read.
		// Whether that quantity is above 0 is passed as the last argument of both the -1 and the
		// +1 change.
		StockQuantity from = (StockQuantity) stockRoomService.createOrStoreStockQuantity(reservation.getID(), fromStockRoomLocationID, 0, true);
		boolean standardSize = from.getQtyUnique() > 0;
		stockRoomService.createOrStoreStockQuantity(reservation.getID(), fromStockRoomLocationID, -1, standardSize);
		stockRoomService.createOrStoreStockQuantity(reservation.getID(), toStockRoomLocationID, 1, standardSize);
		// The item's own location record is updated after the stock rows.
		pdUniqueItemFixedInfo.updateStockRoomLocation(fixedInfo.getID(), toStockRoomLocationID);
		long time = System.currentTimeMillis();
		// The reservation is the same on both sides, so a single booking of 1 records both
		// locations, the item's wash count and its ID, instead of moveQuantity's out-and-in pair.
		stockRoomService.createOrStoreStockTransaction(reservation.getID(), reasonCodeID, 1, true, MOVE_TRANSACTION_TYPE, false, new Date(time), new Timestamp(time),
				fromStockRoomLocationID, toStockRoomLocationID, 0, item.getWashesTotal(), null, 0, 0, uniqueItemID, -1, "");
		return true;
	}
}
