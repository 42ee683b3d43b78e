/*
 * Maps a truck's safety check rows to SafetyCheckPerTruck objects through PDTable. It also lets
 * selection criteria filter on properties held in other tables by turning them into correlated
 * subqueries. readColumns and bindColumns handle truck, safety check and last check date in the
 * same order. storeSafetyCheckPerTruck points a row at the given truck before the base store
 * writes it.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The safety checks of a truck (SAFETYCHECKPERTRUCK) with the date each was last done; a check's safety check is its
 * id (SAFETYCHECK). The criteria name the check's code, the truck's code and its plant.
 */
@Repository
public class PDSafetyCheckPerTruck extends PDTable<SafetyCheckPerTruck> implements IPDSafetyCheckPerTruck {

	public PDSafetyCheckPerTruck() {
		super("SAFETYCHECKPERTRUCK", "SAFETYCHECKPERTRUCK_ID", "TRUCK_ID", "SAFETYCHECK_ID", "LASTCHECKDATE");
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Each special property becomes a scalar subquery correlated on this row's foreign key, so
		// a criterion needs no join; for example "plant" compares against the PLANT_ID of the
		// row's truck.
		switch (property) {
		case "safetycheck_code":
			return "(select CODE from SAFETYCHECK where SAFETYCHECK_ID = SAFETYCHECKPERTRUCK.SAFETYCHECK_ID)";
		case "plant":
			return "(select PLANT_ID from TRUCK where TRUCK_ID = SAFETYCHECKPERTRUCK.TRUCK_ID)";
		case "code":
			return "(select CODE from TRUCK where TRUCK_ID = SAFETYCHECKPERTRUCK.TRUCK_ID)";
		default:
			// Any other property is used unchanged as the column expression, so it has to name a
			// column of SAFETYCHECKPERTRUCK.
			return property;
		}
	}

	@Override
	protected SafetyCheckPerTruck newRow(long id) {
		return new SafetyCheckPerTruck(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SafetyCheckPerTruck check) throws SQLException {
		// The truck is rebuilt from its id alone; a NULL id reads as 0.
		check.setTruck(new Truck(rs.getLong(index++)));
		check.setSafetyCheck(Long.valueOf(rs.getLong(index++)));
		check.setLastCheckDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SafetyCheckPerTruck check) throws SQLException {
		setID(stmt, index++, check.getTruck());
		stmt.setObject(index++, check.getSafetyCheck());
		stmt.setDate(index++, check.getLastCheckDate());
		// Returns the index after the last bound column so the caller can go on binding from
		// there.
		return index;
	}

	/** Stores the truck's check. */
	public void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException {
		// Any truck the object already held is replaced, so the truckID argument decides which
		// truck the row belongs to.
		safetyCheckPerTruck.setTruck(new Truck(truckID));
		store(safetyCheckPerTruck);
	}
}
