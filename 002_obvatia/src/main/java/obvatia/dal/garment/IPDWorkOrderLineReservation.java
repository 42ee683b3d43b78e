package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException;

	int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException;
}
