/*
 * Binds IPersistenceDelegate to WorkOrderLineReservation and adds existence checks, the reserved
 * quantity per line and a reserve step.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	/**
	 * Checks existence through a SelectionCriteria, while the next method takes fixed keys.
	 */
	boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * stockType is an int among the long ids.
	 */
	boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException;

	/**
	 * Takes one line id and answers an int, the same type in which reserve reports its quantity.
	 */
	int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException;

	/** Reserves for the line what the reservation still has free, up to the quantity; answers the quantity reserved. */
	int reserve(WorkOrderLine workOrderLine, StockReservationPerGrade stockReservation, int quantity) throws ServerArchipelException;
}
