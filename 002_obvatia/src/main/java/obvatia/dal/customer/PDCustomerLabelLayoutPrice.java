/*
 * Finds the price a customer pays for a label layout type on a given date, reading
 * CUSTOMERLABELLAYOUTPRICE directly on the transaction's connection rather than through a base
 * class. Rows that start after the date are left out and the rest are sorted newest first, so only
 * the first row is read.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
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
 * A customer's own prices of its code and name label layouts from a start date on (table CUSTOMERLABELLAYOUTPRICE).
 */
@Repository
public class PDCustomerLabelLayoutPrice implements IPDCustomerLabelLayoutPrice {

	/** The customer's price of the label type that holds on the date (the last one started by then); null when none does. */
	public IPOPrice getActualPrice(long customerID, Date date, int labelType) throws ServerArchipelException {
		CustomerLabelLayoutPrice price = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERLABELLAYOUTPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLABELLAYOUTPRICE"
					+ " where CUSTOMER_ID = ? and LABELTYPE = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, customerID);
			stmt.setInt(2, labelType);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// With prices starting on day 10 and on day 40, a date of day 30 leaves only the
			// day-10 row, while a date of day 50 gets the day-40 row first.
			if (rs.next()) {
				price = new CustomerLabelLayoutPrice(rs.getLong(1));
				// The customer carries only its id.
				price.setParentPriceObject(new Customer(customerID));
				price.setStartDate(rs.getDate(2));
				price.setPrice(rs.getDouble(3));
				price.setSystemUserID(rs.getLong(4));
				price.setTimestamp(rs.getTimestamp(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and the statement are closed on every path, including after an
			// SQLException.
			DbUtils.close(rs, stmt);
		}
		return price;
	}
}
