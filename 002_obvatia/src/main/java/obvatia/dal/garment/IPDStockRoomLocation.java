/*
 * Binds IPersistenceDelegate to StockRoomLocation and adds the location queries. It finds
 * locations by codes, unique item or truck, and lists rows, areas and available locations through
 * a SelectionCriteria. It also measures used volume per location. getStockRoomLocationID returns
 * just the id for the row and location codes that getStockRoomLocation resolves to a full object.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockRoomLocation extends IPersistenceDelegate<StockRoomLocation> {

	/**
	 * alreadySelectedSRL is a raw list, the same kind that the four-argument getAvailableLocations
	 * takes.
	 */
	boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean.
	 */
	int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * Returns Object, so the caller casts whatever comes back.
	 */
	Object disconnectProductsFromLocation(long stockRooomLocationID) throws ServerArchipelException;

	ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoomLocation(long stockRoomLocationID, boolean showZeroQty) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes ten positional arguments, among them a raw list of product ids and two adjacent
	 * booleans for customer relation and ownership. relatedCustomerNumber is a long like the ids
	 * around it, so misordered arguments still compile.
	 */
	ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerNumber, long selectedSizeID) throws ServerArchipelException;

	ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException;

	/**
	 * The two-argument overload returns ArrayList<StockRoomLocation>, but this one returns a raw
	 * list, so its elements need a cast.
	 */
	ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems) throws ServerArchipelException;

	ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException;

	StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * The location type is named by a column given as a String, not by an id.
	 */
	StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String locationTypeColumn) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueitemCode) throws ServerArchipelException;

	long getStockRoomLocationID(long stockRoomID, String rowCode, String location) throws ServerArchipelException;

	ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationsUI(long usedProductID, long usedStockRoomID, long usedSizeID, long relatedCustomerID, boolean customerOwned, String code) throws ServerArchipelException;

	long getUsedVolum(long stockroomlocationid, boolean alsoNonUnique) throws ServerArchipelException;

	/**
	 * getUsedVolum with alsoNonUnique and this method both take one location id and return a long.
	 */
	long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * Returns nothing, so its effect reaches the caller only through the StockRoomLocation passed
	 * in or through stored data.
	 */
	void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria sc) throws ServerArchipelException;
}
