/*
 * Maps QUALITYTESTTYPE rows onto QualityTestType objects for the PDTable base class. newRow
 * creates the object, readColumns fills the code, the description and the two flags, and
 * bindColumns writes them back in that same order. The last four names given to the constructor
 * follow the same order. rows runs filtered queries ordered by code, and PDQualityTestTypePerBU
 * uses it too.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.QualityTestType;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The quality test types (QUALITYTESTTYPE): ACTIVE 1 those in use, ISDEFAULT 1 the one that new tests take. */
@Repository
public class PDQualityTestType extends PDTable<QualityTestType> implements IPDQualityTestType {

	public PDQualityTestType() {
		super("QUALITYTESTTYPE", "CODE", "CODE", "DESCRIPTION", "ACTIVE", "ISDEFAULT");
	}

	@Override
	protected QualityTestType newRow(long id) {
		return new QualityTestType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, QualityTestType type) throws SQLException {
		type.setCode(rs.getString(index++));
		type.setStrDescription(rs.getString(index++));
		// Flags are stored as integers and only 1 reads as true, so any other value, 2 included,
		// means false.
		type.setActive(rs.getInt(index++) == 1);
		type.setDefaultType(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, QualityTestType type) throws SQLException {
		stmt.setString(index++, type.getCode());
		stmt.setString(index++, type.getStrDescription());
		stmt.setInt(index++, type.isActive() ? 1 : 0);
		stmt.setInt(index++, type.isDefaultType() ? 1 : 0);
		return index;
	}

	/** The quality test types of the where clause (on QUALITYTESTTYPE Q), by code. */
	ArrayList<QualityTestType> rows(String where, Object... values) throws ServerArchipelException {
		// The where clause follows the alias Q, so callers must write columns as Q.<column> and
		// pass one value per placeholder, in order.
		return queryObjects(select + " Q where " + where + " order by Q.CODE", rs -> readRow(rs), values);
	}

	/** The number of business units that offer the quality test type. */
	public int countQualityTestTypesPerBU(long qualityTestTypeID) throws ServerArchipelException {
		// count(*) always returns one row, so the result is the count itself: 0 when no business
		// unit offers the type.
		return (int) selectLong("select count(*) from QUALITYTESTTYPEPERBU where QUALITYTESTTYPE_ID = ?", 0, qualityTestTypeID);
	}

	public ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException {
		// Types with ACTIVE other than 1 are left out, and the list comes back ordered by code.
		return rows("Q.ACTIVE = ?", 1);
	}
}
