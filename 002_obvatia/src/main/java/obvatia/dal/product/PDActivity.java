/*
 * Maps the ACTIVITY table onto Activity rows through PDTable. The constructor names the table and
 * its columns, and the three overrides create a row object and move its fields to and from JDBC.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Activity;
import obvatia.dal.PDTable;

/** The activities that product groups belong to (ACTIVITY), by code, active or not. */
@Repository
public class PDActivity extends PDTable<Activity> implements IPDActivity {

	public PDActivity() {
		super("ACTIVITY", "CODE", "CODE", "ACTIVE");
	}

	@Override
	protected Activity newRow(long id) {
		return new Activity(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Activity activity) throws SQLException {
		activity.setCode(rs.getString(index++));
		// ACTIVE is held as an int, and only 1 reads as true, so 0 or any other value reads as
		// false.
		activity.setActive(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Activity activity) throws SQLException {
		stmt.setString(index++, activity.getCode());
		// Writes true as 1 and false as 0, which mirrors readColumns; changing the column order
		// here, in readColumns or in the constructor without the others would shift every value.
		stmt.setInt(index++, activity.isActive() ? 1 : 0);
		return index;
	}
}
