/*
 * Maps SAFETYCHECKHISTORY rows to SafetyCheckHistory objects through the PDTable base, which gets
 * the table and column names from the constructor. readColumns and bindColumns handle truck,
 * safety check, check date and maintenance flag in the same order, and each returns the next free
 * index.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.delivery.Truck;
import obvatia.dal.PDTable;

/**
 * The safety checks done on trucks (SAFETYCHECKHISTORY): the date and whether the truck needed maintenance.
 */
@Repository
public class PDSafetyCheckHistory extends PDTable<SafetyCheckHistory> implements IPDSafetyCheckHistory {

	public PDSafetyCheckHistory() {
		super("SAFETYCHECKHISTORY", "CHECKDATE", "TRUCK_ID", "SAFETYCHECK_ID", "CHECKDATE", "NEEDSMAINTENANCE");
	}

	@Override
	protected SafetyCheckHistory newRow(long id) {
		return new SafetyCheckHistory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SafetyCheckHistory history) throws SQLException {
		// The truck is rebuilt from its id alone; getLong reads a NULL TRUCK_ID as 0.
		history.setTruck(new Truck(rs.getLong(index++)));
		history.setSafetyCheck(Long.valueOf(rs.getLong(index++)));
		history.setCheckDate(rs.getDate(index++));
		// Only "Y" reads as needing maintenance; anything else, NULL included, gives false.
		history.setNeedsMaintenance("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SafetyCheckHistory history) throws SQLException {
		setID(stmt, index++, history.getTruck());
		stmt.setObject(index++, history.getSafetyCheck());
		stmt.setDate(index++, history.getCheckDate());
		// The flag goes back as "Y" or "N", the form readColumns expects.
		stmt.setString(index++, history.isNeedsMaintenance() ? "Y" : "N");
		return index;
	}
}
