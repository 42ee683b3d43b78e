/*
 * Persistence contract for pick list line locations, which link a pick list line to a stock
 * quantity and a stock room location.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLineLocation extends IPersistenceDelegate<PickListLineLocation> {

	ArrayList getCollectionForConfirmPickedItems(long pickListID, boolean flag) throws ServerArchipelException;

	ArrayList<Object> getStockQuantityIDsToPickFrom(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long customerID) throws ServerArchipelException;

	/**
	 * The quantity to pick is an int while every key is a long, and the new record comes back as a
	 * long that getStockQuantityID can resolve again.
	 */
	long createPickListLineLocation(long pickListLineID, long stockQuantityID, long stockRoomLocationID, int qtyToPick) throws ServerArchipelException;

	ArrayList<PickListLineLocation> getPickListLineLocations(long pickListLineID) throws ServerArchipelException;

	long getStockQuantityID(long pickListLineLocationID) throws ServerArchipelException;
}
