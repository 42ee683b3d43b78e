package obvatia.dal.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockValueAvgpp extends IPersistenceDelegate<StockValueAvgpp> {

	ArrayList getActualStockValueAvgpp(long id, long id1, long id2, long id3, long id4) throws ServerArchipelException;

	ArrayList getAllStockValueAvgppDetails(long id, long id1, long id2, long id3, long id4, boolean flag, Date date, Date date7, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockValueAvgppGeneral(long id, long id1, long id2, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList getAllStockroomsStockValueAvgpp(long id, long id1, int value, boolean flag, boolean flag4, String text, String text6, String text7, String text8) throws ServerArchipelException;
}
