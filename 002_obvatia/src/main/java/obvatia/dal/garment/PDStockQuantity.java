package obvatia.dal.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/** The quantities of a grade reservation on a stock room location (STOCKQUANTITY): unique items, unique items with modifications, non-unique items. */
@Repository
public class PDStockQuantity extends PersistenceDelegate<StockQuantity> implements IPDStockQuantity {

	private static final String COLUMNS = "STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, QTYNONUNIQUE, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockQuantity() {
		CREATE = "insert into STOCKQUANTITY (STOCKQUANTITY_ID, " + COLUMNS + ") values (" + getParams(8) + ")";
		STORE = "update STOCKQUANTITY set STOCKRESERVATIONPERGRADE_ID = ?, STOCKROOMLOCATION_ID = ?, QTYUNIQUE = ?, QTYUNIQUEWITHMODIFICATIONS = ?, QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?";
		REMOVE = "delete from STOCKQUANTITY where STOCKQUANTITY_ID = ?";
		LOAD = "select STOCKQUANTITY_ID, " + COLUMNS + " from STOCKQUANTITY where STOCKQUANTITY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKQUANTITY where STOCKQUANTITY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockQuantity po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(2)));
			long locationID = rs.getLong(3);
			po.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(locationID));
			po.setQtyUnique(rs.getInt(4));
			po.setQtyUniqueWithModifications(rs.getInt(5));
			po.setQtyNonUnique(rs.getInt(6));
			po.setSystemUserID(rs.getLong(7));
			po.setTimestamp(rs.getTimestamp(8));
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, StockQuantity po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKQUANTITY");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getStockReservationPerGrade().getID());
		if (po.getStockRoomLocation() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockRoomLocation().getID());
		}
		stmt.setInt(index++, po.getQtyUnique());
		stmt.setInt(index++, po.getQtyUniqueWithModifications());
		stmt.setInt(index++, po.getQtyNonUnique());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StockQuantity po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockQuantity po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STOCKQUANTITY_ID from STOCKQUANTITY" + (where != null ? " where " + where : "") + " order by STOCKQUANTITY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new StockQuantity(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object stockQuantity : result) {
			load((StockQuantity) stockQuantity);
		}
		return result;
	}

	/**
	 * Books a count: the non-unique quantity on the location becomes the counted one. Answers the difference
	 * (counted minus what was booked before).
	 */
	@Override
	public Object correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException {
		StockQuantity booked = new StockQuantity(stockQuantity.getID());
		loadInfo(booked);
		int before = booked.getQtyNonUnique();
		booked.setQtyNonUnique(stockQuantity.getQtyNonUnique());
		store(booked);
		return Integer.valueOf(stockQuantity.getQtyNonUnique() - before);
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.dynamicGetCollection");
	}

	@Override
	public boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.existAnotherStockQuantityForReservation");
	}

	@Override
	public int getAllStockQuantityPerLocation(long stockRoomLocationID, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getAllStockQuantityPerLocation");
	}

	@Override
	public int getAvailableStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getAvailableStockQuantity");
	}

	@Override
	public int getAvailableStockQuantityIfExists(long mainStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean includeModifications, boolean subtractReserved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getAvailableStockQuantityIfExists");
	}

	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getCheckinMonitorLines");
	}

	@Override
	public ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getCollectionForCorrection");
	}

	@Override
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getStockQuantityPerLocation");
	}

	@Override
	public double getSumAmount(String column, String table, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.getSumAmount");
	}

	@Override
	public void processWorkOrderToMove(long woID, int origin, long sourceStockroomLocation, long targetStockroomLocation, boolean packingNote, Date destinationDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.processWorkOrderToMove");
	}

	@Override
	public void removeStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.removeStockQuantity");
	}

	@Override
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.updateQtyNONUniqueSQ");
	}

	@Override
	public void updateStockDifference(StockQuantity stockQuantity, long diff) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockQuantity.updateStockDifference");
	}
}
