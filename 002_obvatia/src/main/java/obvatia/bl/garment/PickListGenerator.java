/*
 * Turns work orders into pick lists and later books the picked goods out of stock, doing every
 * read and write through the data access objects it holds. processWOForPickList writes the pick
 * list, its lines, origin rows and location rows. processCompletePicking later reads those same
 * lines and location rows back to decide what to subtract from stock. No state is kept between the
 * two calls; everything they share passes through the database.
 */
package obvatia.bl.garment;

import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Makes the pick lists of work orders (a line for each work order line still to deliver, with the stock locations to
 * pick it from) and completes their picking (the picked items are booked out of their locations).
 */
@Service
public class PickListGenerator {

	private static final Logger logger = Logger.getLogger(PickListGenerator.class);

	/**
	 * The data access objects behind every read and write; the class keeps no other fields, so
	 * calls share state only through what these store.
	 */
	private IPDPickList pdPickList;
	private IPDPickListLine pdPickListLine;
	private IPDPickListLineLocation pdPickListLineLocation;
	private IPDPickListLineOrigin pdPickListLineOrigin;
	private IPDStockQuantity pdStockQuantity;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;

	/**
	 * Completes the picking of the pick list's lines not picked yet (only the line given when pickListLineID is above
	 * 0): each location books out of its stock what is to pick there, or, for a line picked with differences, what is
	 * picked; the line is marked picked, and the pick list processed when no line is left. StockRoomMgr passes false
	 * for the flag and nothing tells what true would do.
	 */
	public void processCompletePicking(long pickListID, long pickListLineID, boolean flag) throws ServerArchipelException {
		// Each finished line is marked picked below, and only lines not yet picked come back here,
		// so a later run leaves lines finished by an earlier one alone.
		for (PickListLine line : pdPickListLine.getPickListLinesToPick(pickListID, pickListLineID)) {
			for (PickListLineLocation location : pdPickListLineLocation.getPickListLineLocations(line.getID())) {
				// A line picked with differences books out what was actually picked at the
				// location, otherwise the planned amount. Example: a stock count of 8 with
				// qtyToPick 3 and qtyPicked 2 is stored as 5 normally and as 6 for a line picked
				// with differences.
				int quantity = line.isPickWithDiff() ? location.getQtyPicked() : location.getQtyToPick();
				// The stock quantity row is found through the location, loaded afresh for each
				// location and stored straight after, so each subtraction starts from what was
				// loaded at that moment rather than from a copy kept across locations.
				StockQuantity stockQuantity = new StockQuantity(pdPickListLineLocation.getStockQuantityID(location.getID()));
				pdStockQuantity.load(stockQuantity);
				// The subtraction has no lower bound here: a count of 2 with 3 to book out is
				// stored as -1.
				stockQuantity.setQtyNonUnique(stockQuantity.getQtyNonUnique() - quantity);
				pdStockQuantity.store(stockQuantity);
			}
			// The line is marked picked only after all its locations are booked out, so an
			// exception midway leaves it among the lines still to pick.
			pdPickListLine.updatePickListLinePicked(line.getID());
		}
		// Runs once after the loop, also when only one line was given, leaving it to the data
		// layer whether any line remains unpicked.
		pdPickList.updatePickListProcessedWhenPicked(pickListID);
	}

	/**
	 * Makes a pick list for each work order with something left to deliver: a line for each of its lines with a quantity left to deliver, that
	 * quantity spread over the non-unique stock of the product, size and requested grade in the work order's
	 * processing stock room, location by location; what no stock covers is left off.
	 */
	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException {
		// Elements are cast to WorkOrder only for their id. The work order is then reloaded, so
		// its processing stock room and customer come from the stored record. An element of
		// another type throws ClassCastException.
		for (Object order : workOrders) {
			WorkOrder workOrder = new WorkOrder(((WorkOrder) order).getID());
			pdWorkOrder.load(workOrder);
			// When no line is left to deliver, the continue below comes before
			// createPickListForWorkOrder, so this method never writes an empty pick list.
			ArrayList<Object> workOrderLineIDs = pdPickListLine.getWorkOrderLineIDsToPick(workOrder.getID());
			if (workOrderLineIDs.isEmpty()) {
				continue;
			}
			long pickListID = pdPickList.createPickListForWorkOrder(workOrder.getID());
			for (Object workOrderLineID : workOrderLineIDs) {
				WorkOrderLine workOrderLine = new WorkOrderLine(((Number) workOrderLineID).longValue());
				pdWorkOrderLine.load(workOrderLine);
				// The quantity left to deliver is ordered minus filled minus cancelled; the cast
				// binds to the ordered quantity only. Example: 10 ordered, 3 filled and 2
				// cancelled give 5.
				int quantityToPick = (int) workOrderLine.getQuantityOrdered() - workOrderLine.getQuantityFilled() - workOrderLine.getQuantityCancelled();
				long pickListLineID = pdPickListLine.createPickListLine(pickListID, workOrderLine.getID());
				// The origin row records the whole quantity to pick, including any part that no
				// stock covers below.
				pdPickListLineOrigin.createPickListLineOrigin(pickListID, pickListLineID, "WORKORDERLINE", workOrderLine.getID(), quantityToPick);
				int left = quantityToPick;
				// Candidate stock quantities in the work order's processing stock room for the
				// line's product, size and requested grade, together with the customer's id. -1 is
				// passed when the requested grade or the customer is missing. The candidates are
				// used in the order returned.
				for (Object stockQuantityID : pdPickListLineLocation.getStockQuantityIDsToPickFrom(workOrder.getProcessingStockRoom().getID(),
						workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(),
						workOrderLine.getRequestedGrade() != null ? workOrderLine.getRequestedGrade().getID() : -1,
						workOrder.getCustomer() != null ? workOrder.getCustomer().getID() : -1)) {
					// Stops as soon as the quantity is covered, so later stock quantities get no
					// location row.
					if (left == 0) {
						break;
					}
					StockQuantity stockQuantity = new StockQuantity(((Number) stockQuantityID).longValue());
					pdStockQuantity.load(stockQuantity);
					// Each stock quantity gives at most its non-unique count. Example: 5 to pick
					// over counts 2 and 4 gives rows of 2 and 3. Over counts 1 and 2 it gives rows
					// of 1 and 2 and leaves 2 uncovered.
					int quantity = Math.min(left, stockQuantity.getQtyNonUnique());
					pdPickListLineLocation.createPickListLineLocation(pickListLineID, stockQuantity.getID(), stockQuantity.getStockRoomLocation().getID(), quantity);
					left -= quantity;
				}
				// Uncovered quantity is only logged at debug level; the pick list line stays in
				// place with whatever locations were found.
				if (left > 0) {
					logger.debug("Pick list " + pickListID + ": no stock for " + left + " of work order line " + workOrderLine.getID());
				}
			}
		}
	}
}
