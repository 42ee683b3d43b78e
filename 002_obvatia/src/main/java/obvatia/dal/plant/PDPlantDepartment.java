/*
 * Maps PLANTDEPARTMENT rows (code, description, default flag, plant) through PDCodeTable, and
 * serves a plant's departments and its preferred department id.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantDepartment extends PDCodeTable<PlantDepartment> implements IPDPlantDepartment, IPDPOChild<PlantDepartment> {

	public PDPlantDepartment() {
		// The code comes first, then these three columns in this order, in both readColumns and
		// bindColumns.
		super("PLANTDEPARTMENT", "DESCRIPTION", "ISDEFAULT", "PLANT_ID");
	}

	@Override
	protected PlantDepartment newRow(long id) {
		return new PlantDepartment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PlantDepartment po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		// ISDEFAULT reads as true only for 1, and is written back as 1 or 0.
		po.setDefault(rs.getInt(index++) == 1);
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PlantDepartment po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setInt(index++, po.isDefault() ? 1 : 0);
		setID(stmt, index++, po.getPlant());
		return index;
	}

	/**
	 * The id of the default department of the plant, or -1 when it has none.
	 */
	public long getPlantDepartmentForWorstation(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ? order by ISDEFAULT desc, CODE");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// Only the first row is used; if several departments are flagged as default, the one
			// with the lowest code is returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/** The departments of the plant (genericLoadAll by plant). */
	public ArrayList loadAll(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		// The plant's departments come back through getCollection filtered on PLANT_ID, in a raw
		// list.
		return getCollection(sc);
	}

	public void storeAll(long plantID, ArrayList plantDepartments) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantDepartment.storeAll");
	}
}
