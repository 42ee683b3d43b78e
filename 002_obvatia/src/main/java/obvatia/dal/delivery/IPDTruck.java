/*
 * Persistence delegate for Truck plus getTruckStockLocations, a list of trucks for one stock id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDTruck extends IPersistenceDelegate<Truck> {

	ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException;
}
