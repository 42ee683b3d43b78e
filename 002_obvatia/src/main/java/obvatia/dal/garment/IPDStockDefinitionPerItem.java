/*
 * Binds IPersistenceDelegate to StockDefinitionPerItem and adds lookups of a definition by stock
 * room, product, size and ownership, plus lists read from a definition's id.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerRelatedID) throws ServerArchipelException;

	/**
	 * Takes the same key as the five-argument overload plus loadDetails, but returns the wider
	 * PersistentObject, so callers must cast the result.
	 */
	PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails) throws ServerArchipelException;

	ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException;

	/**
	 * Takes the definition id like getUniqueItemsPerStock, with a SelectionCriteria added; the raw
	 * ArrayList leaves each element's type unchecked.
	 */
	ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Unlike its neighbours, takes the whole StockDefinitionPerItem rather than its id; transitIn
	 * is the only other input.
	 */
	ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIn) throws ServerArchipelException;
}
