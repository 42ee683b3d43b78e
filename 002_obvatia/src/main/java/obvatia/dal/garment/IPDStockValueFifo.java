/*
 * Binds IPersistenceDelegate to StockValueFifo and adds reads and one update of stock values,
 * keyed on stock room, product, a size range or size id, stock type and customer.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockValueFifo extends IPersistenceDelegate<StockValueFifo> {

	/**
	 * getActualStockValue, getStockReservationsPerGradeQty and updateActualStockValue take the
	 * same six arguments, with sizes bounded by the codes minSize and maxSize as Strings.
	 */
	ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;

	/**
	 * A single sizeID replaces the size range used by the other methods here.
	 */
	ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;

	Object updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;
}
