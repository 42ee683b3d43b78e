/*
 * Persistence contract for standard inventories, adding getStdInventoryWFTotal, a list read for an
 * id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStandardInventory extends IPersistenceDelegate<StandardInventory> {

	ArrayList getStdInventoryWFTotal(long iD) throws ServerArchipelException;
}
