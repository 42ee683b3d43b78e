/*
 * Maps TRUCK rows for the generic code-table delegate: the constructor names the table and its
 * extra column, and readColumns and bindColumns handle the code followed by the stock-room
 * location, each returning the next column index.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The trucks of the routes (TRUCK), each with the stock-room location that holds its stock. */
@Repository
public class PDTruck extends PDCodeTable<Truck> implements IPDTruck {

	public PDTruck() {
		super("TRUCK", "STOCKROOMLOCATION_ID");
	}

	@Override
	protected Truck newRow(long id) {
		return new Truck(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Truck truck) throws SQLException {
		truck.setCode(rs.getString(index++));
		// A null location column leaves the truck with no location rather than one with id 0;
		// bindColumns binds in the same code-then-location order.
		long locationID = rs.getLong(index++);
		truck.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(locationID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Truck truck) throws SQLException {
		stmt.setString(index++, truck.getCode());
		setID(stmt, index++, truck.getStockRoomLocation());
		return index;
	}

	/** The trucks whose stock lies in a location of the stock room, by code, each with its location read. */
	public ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException {
		ArrayList<Truck> trucks = new ArrayList<Truck>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The subquery matches every location of the stock room given by stockId; results are
			// sorted by code.
			stmt = prepare(select + " where STOCKROOMLOCATION_ID in (select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ?) order by CODE",
					stockId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				trucks.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Locations are loaded only after this method's result set and statement are closed, so
		// the method holds just one statement open at a time.
		for (Truck truck : trucks) {
			PersistenceDelegate.genericLoad(truck.getStockRoomLocation());
		}
		return trucks;
	}
}
