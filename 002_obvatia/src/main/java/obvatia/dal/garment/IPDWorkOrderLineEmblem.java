/*
 * Binds IPersistenceDelegate to WorkOrderLineEmblem and adds loadAll, which takes one id and
 * returns a typed list of emblems.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkOrderLineEmblem extends IPersistenceDelegate<WorkOrderLineEmblem> {

	ArrayList<WorkOrderLineEmblem> loadAll(long iD) throws ServerArchipelException;
}
