/*
 * Delegate for FINISHINGCODE that maps the code and its active flag, in the constructor's column
 * order.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The finishing codes (FINISHINGCODE): the code in its column FINISHINGCODE, as the web services look it up, and ACTIVE (criterion "active"). */
@Repository
public class PDFinishingCode extends PDGarmentTable<FinishingCode> implements IPDFinishingCode {

	public PDFinishingCode() {
		super("FINISHINGCODE", "FINISHINGCODE_ID", "FINISHINGCODE", "ACTIVE");
	}

	@Override
	protected FinishingCode newRow(long id) {
		return new FinishingCode(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FinishingCode po) throws SQLException {
		po.setCode(rs.getString(index++));
		// Only "Y" counts as active; NULL or any other text reads as inactive.
		po.setActive("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FinishingCode po) throws SQLException {
		stmt.setString(index++, po.getCode());
		// Always writes "Y" or "N".
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		return index;
	}
}
