package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of STOCKROOMSERVICINGBU. */
@Repository
public class PDStockRoomServicingBU extends PDGarmentTable<StockRoomServicingBU> implements IPDStockRoomServicingBU {

	public PDStockRoomServicingBU() {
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

	@Override
	public boolean existsStockRoomServicingBU(long stockRoomID, long processBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsStockRoomServicingBU");
	}

	@Override
	public ArrayList loadAllBU(long stockroomid) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllBU");
	}

	@Override
	public StockRoomServicingBU loadSRBU(long stockRoomID, long processBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadSRBU");
	}
}
