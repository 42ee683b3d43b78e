/*
 * Answers whether a business unit is linked to a user group by counting the matching
 * BUSINESSUNITPERUSERGROUP rows on the transaction's current connection.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The business units that a user group may work in (BUSINESSUNITPERUSERGROUP). */
@Repository
public class PDBusinessUnitPerUserGroup implements IPDBusinessUnitPerUserGroup {

	public boolean isExistingRecord(long businessUnitID, long userGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select count(*) from BUSINESSUNITPERUSERGROUP where BUSINESSUNIT_ID = ? and USERGROUP_ID = ?");
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, userGroupID);
			rs = stmt.executeQuery();
			// A count query always returns exactly one row, so next() needs no check; any count
			// above zero means the two are linked.
			rs.next();
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing, so a failed
		// query reads as not linked.
		return false;
	}
}
