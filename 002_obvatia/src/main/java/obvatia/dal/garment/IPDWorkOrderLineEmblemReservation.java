/*
 * Binds IPersistenceDelegate to WorkOrderLineEmblemReservation and adds a reservation list per
 * work order line emblem, plus a reserve step that takes the whole emblem.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkOrderLineEmblemReservation extends IPersistenceDelegate<WorkOrderLineEmblemReservation> {

	/**
	 * Keyed on the work order line emblem id; the list is raw, so its elements need a cast.
	 */
	ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException;

	/** Reserves the emblem for the garments of its work order line that it is not on yet; answers the quantity reserved. */
	int reserve(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException;
}
