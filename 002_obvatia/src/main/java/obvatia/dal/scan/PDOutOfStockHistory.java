/*
 * Gives the most recent out-of-stock date for a stock reservation per grade. Its PDTable hooks add
 * no columns of their own, since readColumns and bindColumns consume none.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/** The history of the stock reservations per grade that went out of stock (OUTOFSTOCKHISTORY), with the date of each. */
@Repository
public class PDOutOfStockHistory extends PDTable<OutOfStockHistory> implements IPDOutOfStockHistory {

	public PDOutOfStockHistory() {
		super("OUTOFSTOCKHISTORY", "OUTOFSTOCKHISTORY_ID");
	}

	@Override
	protected OutOfStockHistory newRow(long id) {
		return new OutOfStockHistory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, OutOfStockHistory history) throws SQLException {
		// Returns the index unchanged, so no column is read or bound here.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, OutOfStockHistory history) throws SQLException {
		return index;
	}

	/** The last date on which the stock reservation went out of stock; null when it never did. */
	public Date getMaxOutOfStockDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		Object outOfStockDate = selectValue("select max(OUTOFSTOCKDATE) from OUTOFSTOCKHISTORY where STOCKRESERVATIONPERGRADE_ID = ?", stockReservationPerGrade.getID());
		// max() yields null when the reservation has no history rows, and that null is passed
		// straight back. Otherwise the value is cast to java.util.Date and passed through
		// ABSUtil.getDateClear.
		return outOfStockDate != null ? ABSUtil.getDateClear((java.util.Date) outOfStockDate) : null;
	}
}
