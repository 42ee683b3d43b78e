package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkOrderLineEmblemReservation extends IPersistenceDelegate<WorkOrderLineEmblemReservation> {

	ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException;
}
