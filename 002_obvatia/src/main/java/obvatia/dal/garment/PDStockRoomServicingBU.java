/*
 * Reads and queries the STOCKROOMSERVICINGBU rows that tie a stock room to a business unit it
 * serves. The lookups filter on STOCKROOM_ID and BUSINESSUNIT_ID, and the existence check is built
 * on the single-row lookup, so both give the same answer for a pair.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The business units that a stock room serves (STOCKROOMSERVICINGBU). */
@Repository
public class PDStockRoomServicingBU extends PDGarmentTable<StockRoomServicingBU> implements IPDStockRoomServicingBU {

	public PDStockRoomServicingBU() {
		// Only the table and its ID column are named and no further columns are mapped, so
		// readColumns and bindColumns below leave the index as it is.
		super("STOCKROOMSERVICINGBU", "STOCKROOMSERVICINGBU_ID");
	}

	@Override
	protected StockRoomServicingBU newRow(long id) {
		return new StockRoomServicingBU(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockRoomServicingBU po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockRoomServicingBU po) throws SQLException {
		return index;
	}

	/** Whether the stock room serves the business unit. */
	@Override
	public boolean existsStockRoomServicingBU(long stockRoomID, long processBU) throws ServerArchipelException {
		// True exactly when loadSRBU finds a row for this stock room and business unit.
		return loadSRBU(stockRoomID, processBU) != null;
	}

	/** The business units that the stock room serves. */
	@Override
	public ArrayList loadAllBU(long stockroomid) throws ServerArchipelException {
		return selectRows("STOCKROOM_ID = ? order by STOCKROOMSERVICINGBU_ID", stockroomid);
	}

	/** The link of the stock room to the business unit it serves; null when it does not serve it. */
	@Override
	public StockRoomServicingBU loadSRBU(long stockRoomID, long processBU) throws ServerArchipelException {
		return selectRow("STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?", stockRoomID, processBU);
	}
}
