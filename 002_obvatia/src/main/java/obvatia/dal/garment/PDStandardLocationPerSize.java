/*
 * Maps STANDARDLOCATIONPERSIZE rows to StandardLocationPerSize objects through the PDGarmentTable
 * hooks, which add no columns beyond the id. Rows are removed by the pair of standard location and
 * size.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The sizes that a standard location of a stock type holds (STANDARDLOCATIONPERSIZE). */
@Repository
public class PDStandardLocationPerSize extends PDGarmentTable<StandardLocationPerSize> implements IPDStandardLocationPerSize {

	public PDStandardLocationPerSize() {
		super("STANDARDLOCATIONPERSIZE", "STANDARDLOCATIONPERSIZE_ID");
	}

	@Override
	protected StandardLocationPerSize newRow(long id) {
		return new StandardLocationPerSize(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardLocationPerSize po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardLocationPerSize po) throws SQLException {
		return index;
	}

	/** Takes the size off the standard location. */
	@Override
	public void removeStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException {
		// Every row that matches both ids is deleted, so duplicates of the pair all go in one
		// call.
		update("delete from STANDARDLOCATIONPERSIZE where STANDARDLOCATIONPERPRODUCT_ID = ? and SIZEDEFINITION_ID = ?", standardLocationPerProductID, sizeID);
	}
}
