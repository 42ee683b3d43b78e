/*
 * Looks up the statement handling fee price of a customer that applies on a given date in
 * CUSTOMERSTMTHANDLINGPRICE. The query runs on the current transaction's connection, and the
 * result set and statement are closed in every case.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerStmtHandlingPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The prices of the statement handling fee of a customer (debtor) from a start date on (table CUSTOMERSTMTHANDLINGPRICE).
 */
@Repository
public class PDCustomerStmtHandlingPrice implements IPDCustomerStmtHandlingPrice {

	/**
	 * Takes the row with the latest STARTDATE not after date. With rows starting on days 10 and
	 * 40, date 25 gives the day-10 row and date 5 gives null. Ties on STARTDATE are not ordered
	 * further.
	 */
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		CustomerStmtHandlingPrice price = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERSTMTHANDLINGPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSTMTHANDLINGPRICE where CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				price = new CustomerStmtHandlingPrice(rs.getLong(1));
				// The parent customer is built from the argument, since the query does not select
				// CUSTOMER_ID.
				price.setParentPriceObject(new Customer(customerID));
				price.setStartDate(rs.getDate(2));
				price.setPrice(rs.getDouble(3));
				price.setSystemUserID(rs.getLong(4));
				price.setTimestamp(rs.getTimestamp(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return price;
	}
}
