package obvatia.dal.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockQuantity extends IPersistenceDelegate<StockQuantity> {

	Object correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException;

	int getAllStockQuantityPerLocation(long id, int value) throws ServerArchipelException;

	int getAvailableStockQuantity(long id, long id1, long id2, long id3, boolean flag, long id5, boolean flag6, boolean flag7) throws ServerArchipelException;

	int getAvailableStockQuantityIfExists(long id, long id1, long id2, long id3, boolean flag, long id5, boolean flag6, boolean flag7) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long id, boolean flag, long id2) throws ServerArchipelException;

	ArrayList getCollectionForCorrection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	int getStockQuantityPerLocation(long id, long id1, long id2, long id3, boolean flag, long id5) throws ServerArchipelException;

	double getSumAmount(String text, String text1, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	void processWorkOrderToMove(long id, int value, long id2, long id3, boolean flag, Date date) throws ServerArchipelException;

	void removeStockQuantity(long id, long id1) throws ServerArchipelException;

	void updateQtyNONUniqueSQ(long id, int value) throws ServerArchipelException;

	void updateStockDifference(StockQuantity stockQuantity, long id) throws ServerArchipelException;
}
