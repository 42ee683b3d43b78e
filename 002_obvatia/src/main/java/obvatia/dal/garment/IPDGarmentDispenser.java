/*
 * Data access for garment dispensers, adding a lookup of the first dispenser code for an id and a
 * flag.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGarmentDispenser extends IPersistenceDelegate<GarmentDispenser> {

	String getFirstGarmentDispenserCode(long iD, boolean flag) throws ServerArchipelException;
}
