/*
 * Persistence contract for back order allocations of work order lines, adding a read of the
 * allocated quantities of one line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDBackOrderAllocationWOL extends IPersistenceDelegate<BackOrderAllocationWOL> {

	ArrayList<Long> getAllocatedQuantityForWOL(long workOrderlineID, boolean nonUnique) throws ServerArchipelException;
}
