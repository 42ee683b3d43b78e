package obvatia.dal.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The stock values at average purchase price (STOCKVALUEAVGPP). */
@Repository
public class PDStockValueAvgpp extends PDGarmentTable<StockValueAvgpp> implements IPDStockValueAvgpp {

	public PDStockValueAvgpp() {
		super("STOCKVALUEAVGPP", "STOCKVALUEAVGPP_ID");
	}

	@Override
	protected StockValueAvgpp newRow(long id) {
		return new StockValueAvgpp(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockValueAvgpp po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockValueAvgpp po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long relCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualStockValueAvgpp");
	}

	@Override
	public ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, Date date, Date dt, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockValueAvgppDetails");
	}

	@Override
	public ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockValueAvgppGeneral");
	}

	@Override
	public ArrayList getAllStockroomsStockValueAvgpp(long productID, long relCustomerID, int stockType, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockroomsStockValueAvgpp");
	}
}
