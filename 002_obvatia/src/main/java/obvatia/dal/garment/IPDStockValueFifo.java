package obvatia.dal.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockValueFifo extends IPersistenceDelegate<StockValueFifo> {

	ArrayList getActualStockValue(long id, long id1, String text, String text3, int value, long id5) throws ServerArchipelException;

	ArrayList getAllStockValueFifoDetails(long id, long id1, long id2, long id3, boolean flag, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockValueFifoGeneral(long id, long id1, long id2, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getStockReservationsPerGradeQty(long id, long id1, String text, String text3, int value, long id5) throws ServerArchipelException;

	Object updateActualStockValue(long id, long id1, String text, String text3, int value, long id5) throws ServerArchipelException;
}
