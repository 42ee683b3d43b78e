/*
 * Data access for standard locations per product, adding a read for one plant and several products
 * at once, a check of whether a stock quantity's location is a standard one, and a read per stock
 * room location.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStandardLocationPerProduct extends IPersistenceDelegate<StandardLocationPerProduct> {

	ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException;

	boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException;

	ArrayList loadAll(long stockRoomLocationID) throws ServerArchipelException;
}
