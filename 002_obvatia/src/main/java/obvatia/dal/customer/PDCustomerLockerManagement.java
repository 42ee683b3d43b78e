/*
 * Reads a customer's locker management settings from CUSTOMERLOCKERMANAGEMENT into the given
 * CustomerLockerManagement. The object is filled in place and is how the result gets back, since
 * the method's own return value is always null. The customer is taken from the object's id,
 * because the table holds one row per customer.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * The locker management of a customer (CUSTOMERLOCKERMANAGEMENT, one row a customer, keyed by the customer's id):
 * whether its lockers are charged a rent and a service, and the rent and service prices.
 */
@Repository
public class PDCustomerLockerManagement implements IPDCustomerLockerManagement {

	/**
	 * Reads the customer's locker management (pgpc, its id the customer's); NoDataFoundException when it has none. It
	 * names no delivery scheme: null.
	 */
	public DeliveryScheme loadInfo(CustomerLockerManagement pgpc, boolean po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CHARGERENT, CHARGESERVICE, RENTPRICE, SERVICEPRICE, SYSTEMUSER_ID, TIMESTAMP"
					+ " from CUSTOMERLOCKERMANAGEMENT where CUSTOMER_ID = ?");
			stmt.setLong(1, pgpc.getID());
			rs = stmt.executeQuery();
			// An empty result means the customer has no settings. The exception is thrown before
			// any setter runs, so the object keeps the values it had before.
			if (!rs.next()) {
				throw new NoDataFoundException("CUSTOMERLOCKERMANAGEMENT");
			}
			// Charge rent and charge service are read as numbers, not as Y/N strings.
			pgpc.setChargeRent(rs.getInt(1));
			pgpc.setChargeService(rs.getInt(2));
			pgpc.setRentPrice(rs.getDouble(3));
			pgpc.setServicePrice(rs.getDouble(4));
			pgpc.setSystemUserID(rs.getLong(5));
			pgpc.setTimestamp(rs.getTimestamp(6));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Both the result set and the statement are closed, whether the read worked or threw.
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
