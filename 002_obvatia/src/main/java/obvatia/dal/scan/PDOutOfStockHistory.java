package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The garments of a stock reservation taken out of stock (OUTOFSTOCKHISTORY), each on its date. Only the latest
 * date is read: the calls on one row throw.
 */
@Repository
public class PDOutOfStockHistory extends PersistenceDelegate<OutOfStockHistory> implements IPDOutOfStockHistory {

	public Date getMaxOutOfStockDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		return (Date) selectValue("select max(OUTOFSTOCKDATE) from OUTOFSTOCKHISTORY where STOCKRESERVATIONPERGRADE_ID = ?", stockReservationPerGrade.getID());
	}

	@Override
	public long create(PreparedStatement stmt, OutOfStockHistory history, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOutOfStockHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, OutOfStockHistory history, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOutOfStockHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OutOfStockHistory history) throws Exception {
		throw new UnsupportedOperationException("PDOutOfStockHistory.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOutOfStockHistory.getCollection");
	}
}
