package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/** The locations of the stock rooms (STOCKROOMLOCATION): the stock room, the area, row and location codes. */
@Repository
public class PDStockRoomLocation extends PersistenceDelegate<StockRoomLocation> implements IPDStockRoomLocation {

	private static final String SELECT = "select STOCKROOMLOCATION_ID, AREACODE, ROWCODE, LOCATIONCODE, SYSTEMUSER_ID, TIMESTAMP from STOCKROOMLOCATION";

	public PDStockRoomLocation() {
		CREATE = "insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, AREACODE, ROWCODE, LOCATIONCODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update STOCKROOMLOCATION set AREACODE = ?, ROWCODE = ?, LOCATIONCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOMLOCATION_ID = ?";
		REMOVE = "delete from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?";
		LOAD = SELECT + " where STOCKROOMLOCATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockRoomLocation po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static StockRoomLocation read(ResultSet rs, StockRoomLocation po) throws SQLException {
		po.setAreaCode(rs.getString(2));
		po.setRowCode(rs.getString(3));
		po.setLocationCode(rs.getString(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
		return po;
	}

	private long createOrStore(PreparedStatement stmt, StockRoomLocation po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKROOMLOCATION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getAreaCode());
		stmt.setString(index++, po.getRowCode());
		stmt.setString(index++, po.getLocationCode());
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
	public long create(PreparedStatement stmt, StockRoomLocation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockRoomLocation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The locations that the criteria select (columns of STOCKROOMLOCATION), by area, row and location code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by AREACODE, ROWCODE, LOCATIONCODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new StockRoomLocation(rs.getLong(1))));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.areLocationsStillValid");
	}

	@Override
	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.canDeleteStockRoomLocation");
	}

	@Override
	public Object disconnectProductsFromLocation(long stockRooomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.disconnectProductsFromLocation");
	}

	@Override
	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllAreasForStockRoomLocation");
	}

	@Override
	public ArrayList getAllProductsPerStockRoomLocation(long stockRoomLocationID, boolean showZeroQty) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllProductsPerStockRoomLocation");
	}

	@Override
	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllStockRoomLocationLocations");
	}

	@Override
	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllStockRoomLocationRows");
	}

	@Override
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllStockRoomLocationWithSPL");
	}

	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerNumber, long selectedSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAllStockRoomLocationsForMoveStockWithinStockRoom");
	}

	@Override
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAvailableLocations");
	}

	@Override
	public ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAvailableLocations");
	}

	@Override
	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getAvailableStandardLocations");
	}

	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getSDIFromStockRoomLocation");
	}

	/** The stock room's location that its flag column of the location type (e.g. RECEIVINGLOCATION) marks Y; null when none is. */
	@Override
	public StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String locationTypeColumn) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
		sc.addCondition(locationTypeColumn, SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList locations = getCollection(sc);
		return locations.isEmpty() ? null : (StockRoomLocation) locations.get(0);
	}

	@Override
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getStockRoomLocation");
	}

	@Override
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueitemCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getStockRoomLocationFromUniqueID");
	}

	/** The id of the stock room's location with the row and location code; -1 when there is none. */
	@Override
	public long getStockRoomLocationID(long stockRoomID, String rowCode, String location) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
		sc.addCondition("ROWCODE", SelectionCriteria.EQUAL, rowCode, SelectionCriteria.AND);
		sc.addCondition("LOCATIONCODE", SelectionCriteria.EQUAL, location, SelectionCriteria.AND);
		Object stockRoomLocationID = selectOneColumnGeneric(Transaction.getConnection(), "select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where 1 = 1", sc);
		return stockRoomLocationID == null ? -1 : ((Number) stockRoomLocationID).longValue();
	}

	@Override
	public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getStockRoomLocationTruck");
	}

	@Override
	public StockRoomLocation getStockRoomLocationsUI(long usedProductID, long usedStockRoomID, long usedSizeID, long relatedCustomerID, boolean customerOwned, String code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getStockRoomLocationsUI");
	}

	@Override
	public long getUsedVolum(long stockroomlocationid, boolean alsoNonUnique) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getUsedVolum");
	}

	@Override
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockRoomLocation.getUsedVolumNonUniqueSQ");
	}

	/** Loads the location's codes (the conditions name the location and the product received onto it). */
	@Override
	public void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria sc) throws ServerArchipelException {
		loadInfo(stockRoomLocation);
	}
}
