/*
 * Reserves stock for work order lines and their emblems. makeWorkOrderLineReservation drives the
 * flow: getStockroomsForReservations lists the candidate stock rooms, getSRGForReservation finds
 * the grade reservation row in each room, and IPDWorkOrderLineReservation.reserve takes stock from
 * that row until the line's open quantity is covered. Emblems go straight to
 * IPDWorkOrderLineEmblemReservation.reserve. getPurchaseStockroomForReservation picks one room
 * from a given list by its own rules.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Reserves the stock that the work orders' lines are delivered from: the non-unique stock of the line's product, size
 * and requested grade in the stock rooms that the work order may take it from, and the emblems of the lines.
 */
@Service
public class ReserveProductSizeGradeOnStock {

	private Plant plant;
	private IPDStockRoom pdStockRoom;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;

	/**
	 * Of the stock rooms, the work order's processing stock room when it is one of them; else, without the stock room
	 * priority, the one that the business unit manages; else the first (by priority). Null when there is none.
	 */
	public StockRoom getPurchaseStockroomForReservation(ArrayList<StockRoom> stockrooms, boolean flag, long processingStockRoomID, boolean useStockRoomPriority, long buID)
			throws ServerArchipelException {
		// Example: rooms A (id 3) and B (id 7, managed by business unit 12), processing room 9,
		// buID 12. No id matches, so without priority B is returned, and with priority A is
		// returned as the first.
		for (StockRoom stockRoom : stockrooms) {
			if (stockRoom.getID() == processingStockRoomID) {
				return stockRoom;
			}
		}
		for (StockRoom stockRoom : stockrooms) {
			// With useStockRoomPriority true this loop never returns, which leaves the list's
			// order to decide.
			if (!useStockRoomPriority && stockRoom.getManagedByBU() != null && stockRoom.getManagedByBU().getID() == buID) {
				return stockRoom;
			}
		}
		// An empty list gives null.
		return stockrooms.isEmpty() ? null : stockrooms.get(0);
	}

	/** The stock room's reservation of the owner's product, size and grade (a customer id of -1: laundry stock); null when there is none. */
	public StockReservationPerGrade getSRGForReservation(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, int customerID, long requestedGradeID)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// All conditions are joined with AND, so a row must match room, product, size, ownership,
		// customer and grade at once.
		sc.addCondition("SDI.STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
		sc.addCondition("SDI.PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		sc.addCondition("SDI.SIZEDEFINITION_ID", SelectionCriteria.EQUAL, Long.valueOf(sizeDefinitionID), SelectionCriteria.AND);
		sc.addCondition("SDI.CUSTOMEROWNED", SelectionCriteria.EQUAL, customerOwned ? "Y" : "N", SelectionCriteria.AND);
		// A customer id of -1 selects rows with no customer; any other value selects that
		// customer's rows.
		if (customerID == -1) {
			sc.addCondition("SDI.CUSTOMER_ID", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND);
		} else {
			sc.addCondition("SDI.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		}
		sc.addCondition("SRG.QUALITYGRADE_ID", SelectionCriteria.EQUAL, Long.valueOf(requestedGradeID), SelectionCriteria.AND);
		ArrayList reservations = pdStockReservationPerGrade.getCollection(sc);
		// When several rows match, the first of the collection is taken.
		return reservations.isEmpty() ? null : (StockReservationPerGrade) reservations.get(0);
	}

	/**
	 * The stock rooms that the line may be delivered from: the work order's processing stock room, else those that its
	 * business unit services, by priority.
	 */
	public ArrayList<StockRoom> getStockroomsForReservations(WorkOrder workOrder, WorkOrderLine workOrderLine) throws ServerArchipelException {
		ArrayList<StockRoom> stockRooms = new ArrayList<StockRoom>();
		// A processing room counts only with an id above 0. Without one and without a business
		// unit, the list is empty and nothing is reserved.
		if (workOrder.getProcessingStockRoom() != null && workOrder.getProcessingStockRoom().getID() > 0) {
			stockRooms.add(workOrder.getProcessingStockRoom());
		} else if (workOrder.getBusinessUnit() != null) {
			for (Object stockRoom : pdStockRoom.getAllStockRoomsServicedByBUForCombo(workOrder.getBusinessUnit(), false, true)) {
				stockRooms.add((StockRoom) stockRoom);
			}
		}
		return stockRooms;
	}

	/** Takes the plant whose stock rooms the reservations that follow are made in. */
	public void initialize(Plant plant) throws ServerArchipelException {
		this.plant = plant;
	}

	/** Reserves the emblem for its work order line; answers the quantity reserved. */
	public Object makeWorkOrderLineEmblemReservation(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException {
		return Integer.valueOf(pdWorkOrderLineEmblemReservation.reserve(workOrderLineEmblem));
	}

	/**
	 * Reserves what the line still has to deliver in the stock rooms it may be delivered from, in their order, out of
	 * the stock of the work order's owner (the customer's own or related stock, else the laundry's) in the requested
	 * grade; answers the quantity reserved.
	 */
	public Object makeWorkOrderLineReservation(WorkOrderLine workOrderLine, WorkOrder workOrder, boolean hasPSPOOS) throws ServerArchipelException {
		// Example: 10 ordered, 3 filled and 1 cancelled leave 6. If the first room frees 4, the
		// second is asked for 2.
		int toReserve = (int) workOrderLine.getQuantityOrdered() - workOrderLine.getQuantityFilled() - workOrderLine.getQuantityCancelled();
		boolean customerStock = workOrder.isCustomerOwned() || workOrder.isBillToCustomerRelated();
		// Customer stock is searched under the customer's id, narrowed to int; otherwise -1
		// selects laundry stock.
		int customerID = customerStock && workOrder.getCustomer() != null ? (int) workOrder.getCustomer().getID() : -1;
		int reserved = 0;
		for (StockRoom stockRoom : getStockroomsForReservations(workOrder, workOrderLine)) {
			// Stops once the open quantity is covered. Without a requested grade nothing is
			// reserved at all.
			if (reserved >= toReserve || workOrderLine.getRequestedGrade() == null) {
				break;
			}
			// The ownership flag passed is isCustomerOwned alone, so a bill-to related order that
			// isn't customer owned searches rows marked N under the customer's id.
			StockReservationPerGrade reservation = getSRGForReservation(stockRoom.getID(), workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(),
					workOrder.isCustomerOwned(), customerID, workOrderLine.getRequestedGrade().getID());
			if (reservation != null) {
				// Each call is capped at what is still missing, so reserved never exceeds
				// toReserve.
				reserved += pdWorkOrderLineReservation.reserve(workOrderLine, reservation, toReserve - reserved);
			}
		}
		// Boxed into an Object for the caller.
		return Integer.valueOf(reserved);
	}
}
