/*
 * Maps PLACEMENT rows to Placement objects through the code-table base class, reading and writing
 * the code and then the description.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Placement;
import obvatia.dal.PDCodeTable;

/** The PLACEMENT rows: where on a garment an emblem is put, by code and description. */
@Repository
public class PDPlacement extends PDCodeTable<Placement> {

	public PDPlacement() {
		super("PLACEMENT", "DESCRIPTION");
	}

	@Override
	protected Placement newRow(long id) {
		return new Placement(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Placement placement) throws SQLException {
		// readColumns and bindColumns both handle the code before the description, and the two
		// must stay in the same order.
		placement.setCode(rs.getString(index++));
		placement.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Placement placement) throws SQLException {
		stmt.setString(index++, placement.getCode());
		stmt.setString(index++, placement.getDescription());
		return index;
	}
}
