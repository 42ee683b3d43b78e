package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockRoomLocation extends IPersistenceDelegate<StockRoomLocation> {

	boolean areLocationsStillValid(SelectionCriteria selectionCriteria, ArrayList arrayList) throws ServerArchipelException;

	int canDeleteStockRoomLocation(long id) throws ServerArchipelException;

	Object disconnectProductsFromLocation(long id) throws ServerArchipelException;

	ArrayList getAllAreasForStockRoomLocation(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllProductsPerStockRoomLocation(long id, boolean flag) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationLocations(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationRows(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long id, long id1, String text, boolean flag, long id4, ArrayList arrayList, boolean flag6, boolean flag7, long id8, long id9) throws ServerArchipelException;

	ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria selectionCriteria, boolean flag) throws ServerArchipelException;

	ArrayList getAvailableLocations(SelectionCriteria selectionCriteria, boolean flag, ArrayList arrayList, boolean flag3) throws ServerArchipelException;

	ArrayList getAvailableStandardLocations(long id, boolean flag, long id2, boolean flag3) throws ServerArchipelException;

	StockDefinitionPerItem getSDIFromStockRoomLocation(long id) throws ServerArchipelException;

	StockRoomLocation getStandardStockRoomLocation(long id, String text) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocation(long id, String text, String text2) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationFromUniqueID(long id, String text) throws ServerArchipelException;

	long getStockRoomLocationID(long id, String text, String text2) throws ServerArchipelException;

	ArrayList getStockRoomLocationTruck(long id, long id1) throws ServerArchipelException;

	StockRoomLocation getStockRoomLocationsUI(long id, long id1, long id2, long id3, boolean flag, String text) throws ServerArchipelException;

	long getUsedVolum(long id, boolean flag) throws ServerArchipelException;

	long getUsedVolumNonUniqueSQ(long id) throws ServerArchipelException;

	void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria selectionCriteria) throws ServerArchipelException;
}
