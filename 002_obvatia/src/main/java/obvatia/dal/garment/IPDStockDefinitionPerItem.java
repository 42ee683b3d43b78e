package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	StockDefinitionPerItem getStockDefinitionPerItem(long id, long id1, long id2, boolean flag, long id4) throws ServerArchipelException;

	PersistentObject getStockDefinitionPerItem(long id, long id1, long id2, boolean flag, long id4, boolean flag5) throws ServerArchipelException;

	ArrayList getUniqueItemsPerStock(long id) throws ServerArchipelException;

	ArrayList getWorkOrderReservationsPerStock(long id, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean flag) throws ServerArchipelException;
}
