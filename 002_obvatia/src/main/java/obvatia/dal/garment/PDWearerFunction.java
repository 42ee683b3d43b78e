/*
 * Maps WEARERFUNCTION code table rows to WearerFunction objects, reading and binding the code and
 * then the description.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerFunction;
import obvatia.dal.PDCodeTable;

/** The WEARERFUNCTION rows: the function of a wearer's employment, by code and description. */
@Repository
public class PDWearerFunction extends PDCodeTable<WearerFunction> {

	public PDWearerFunction() {
		super("WEARERFUNCTION", "DESCRIPTION");
	}

	@Override
	protected WearerFunction newRow(long id) {
		return new WearerFunction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerFunction wearerFunction) throws SQLException {
		// The code comes before the description here and in bindColumns. Both methods hand the
		// index after their last column back to the base, so they must keep one order.
		wearerFunction.setCode(rs.getString(index++));
		wearerFunction.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerFunction wearerFunction) throws SQLException {
		stmt.setString(index++, wearerFunction.getCode());
		stmt.setString(index++, wearerFunction.getDescription());
		return index;
	}
}
