/*
 * Finds the id of a country's row in a per-country definitions table. The shared helper builds its
 * query from the table name, so any table with a <TABLE>_ID column and a COUNTRY_ID column can use
 * it.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The definitions of the postal codes of a country (POSTALCODEDEFINITION, one a country). */
@Repository
public class PDPostalCodeDefinition implements IPDPostalCodeDefinition {

	/** The id of the country's postal code definition; 0 when it has none. */
	public long getDefIDPerCountry(long countryID) throws ServerArchipelException {
		return idOfCountry("POSTALCODEDEFINITION", countryID);
	}

	/** The id of the country's row of the definitions table (<TABLE>_ID, COUNTRY_ID); 0 when it has none. */
	static long idOfCountry(String table, long countryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table name is joined into the SQL text, not bound, and the id column name is
			// built from it. Only the country id is a parameter.
			stmt = Transaction.getConnection().prepareStatement("select " + table + "_ID from " + table + " where COUNTRY_ID = ?");
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			// Only the first row is read. The query has no ordering, so when a country has several
			// rows, which id comes back is not fixed.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After the SQL error is handled, the caller gets 0, the same value as for a country
			// without a row.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
