package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	boolean existsWorkOrderlineReservation(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	boolean existsWorkOrderlineReservationForAlternativeSize(long id, long id1, int value, long id3) throws ServerArchipelException;

	int getQuantityReservedPerWOL(long id) throws ServerArchipelException;
}
