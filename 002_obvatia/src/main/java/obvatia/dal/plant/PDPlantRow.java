/*
 * Base for the plant list tables whose rows hold a code, a description and a plant. Subclasses
 * give only the table name and an empty row; this class assigns the id and supplies the column
 * reading and binding that PDCodeTable drives.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantRow;
import obvatia.dal.PDCodeTable;

/**
 * The rows of one of a plant's lists, in a table of that name: <TABLE>_ID, CODE, DESCRIPTION, PLANT_ID.
 */
public abstract class PDPlantRow<T extends PlantRow> extends PDCodeTable<T> {

	protected PDPlantRow(String table) {
		// DESCRIPTION and PLANT_ID follow the code, in the order read and bound below.
		super(table, "DESCRIPTION", "PLANT_ID");
	}

	/** A new, empty row of this list. */
	protected abstract T newRow();

	@Override
	protected T newRow(long id) {
		T po = newRow();
		// Every row built from a database id goes through the subclass's empty row and then
		// receives the id here.
		po.setID(id);
		return po;
	}

	@Override
	protected int readColumns(ResultSet rs, int index, T po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, T po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		// A row without a plant stores NULL in PLANT_ID, and readColumns turns that NULL back into
		// a null plant.
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
		return index;
	}
}
