/*
 * Reads the turnover groups linked to one customer and special charge from
 * CUSTOMERSPECIALCHARGETOGDEF. It uses the current transaction's connection and closes its result
 * set and statement in every case.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The turnover groups that a customer's special charge is booked on (table CUSTOMERSPECIALCHARGETOGDEF).
 */
@Repository
public class PDCustomerSpecialChargeTogDef implements IPDCustomerSpecialChargeTogDef {

	/**
	 * Returns the linked groups in ascending TURNOVERGROUP_ID order, or an empty list when the
	 * customer and charge have none. A SQLException goes to ExceptionHandlerServer.handle.
	 */
	public ArrayList loadAll(long customerID, long specialChargeID) throws ServerArchipelException {
		ArrayList<TurnoverGroup> turnoverGroups = new ArrayList<TurnoverGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGETOGDEF"
					+ " where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? order by TURNOVERGROUP_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, specialChargeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The group holds only its id; code and description are not loaded.
				TurnoverGroup turnoverGroup = new TurnoverGroup(rs.getLong(1));
				// The system user and timestamp are those of the link row, not of the turnover
				// group itself.
				turnoverGroup.setSystemUserID(rs.getLong(2));
				turnoverGroup.setTimestamp(rs.getTimestamp(3));
				turnoverGroups.add(turnoverGroup);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return turnoverGroups;
	}
}
