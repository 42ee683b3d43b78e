/*
 * Declares out-of-stock history persistence, adding the latest out-of-stock date for a stock
 * reservation per grade, as a java.sql.Date.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDOutOfStockHistory extends IPersistenceDelegate<OutOfStockHistory> {

	Date getMaxOutOfStockDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;
}
