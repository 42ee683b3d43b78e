/*
 * Binds IPersistenceDelegate to StockQuantity and adds stock quantity queries per stock room,
 * location and item, plus updates that correct, move or remove quantities. Several methods take a
 * SelectionCriteria to shape the query. The checkin monitor lines come back as typed
 * DTOCheckinMonitor objects, while the other lists are raw.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockQuantity extends IPersistenceDelegate<StockQuantity> {

	/**
	 * Returns Object, so the caller gets no compile-time type for the result and must cast it.
	 */
	Object correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException;

	int getAllStockQuantityPerLocation(long stockRoomLocationID, int value) throws ServerArchipelException;

	int getAvailableStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException;

	/**
	 * Shares the eight-parameter order of getAvailableStockQuantity. Only the names differ
	 * (mainStockRoomID and includeModifications here), so calls to either method look the same.
	 */
	int getAvailableStockQuantityIfExists(long mainStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean includeModifications, boolean subtractReserved) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException;

	ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException;

	int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException;

	/**
	 * Takes the column and table as plain Strings next to the SelectionCriteria, and returns the
	 * sum as a double.
	 */
	double getSumAmount(String column, String table, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * origin is an int code and destinationDate a java.sql.Date; the two location ids are adjacent
	 * longs, so swapping source and target still compiles.
	 */
	void processWorkOrderToMove(long woID, int origin, long sourceStockroomLocation, long targetStockroomLocation, boolean packingNote, Date destinationDate) throws ServerArchipelException;

	void removeStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException;

	void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int qty) throws ServerArchipelException;

	/**
	 * diff is a long, while updateQtyNONUniqueSQ above takes its quantity as an int.
	 */
	void updateStockDifference(StockQuantity stockQuantity, long diff) throws ServerArchipelException;
}
