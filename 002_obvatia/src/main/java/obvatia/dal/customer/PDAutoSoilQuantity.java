/*
 * Reads one auto-soil quantity per plpc and driving day directly through JDBC, with no PDTable
 * base.
 */
package obvatia.dal.customer;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The auto-soil quantities per product list line and driving day (table AUTOSOILQUANTITY).
 */
@Repository
public class PDAutoSoilQuantity implements IPDAutoSoilQuantity {

	public int getQtyForPlpcAndDay(long plpcID, long drivingDayID) throws ServerArchipelException {
		// -1 means no row matched; when several rows match, only the first is read.
		int quantity = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select QUANTITY from AUTOSOILQUANTITY where PRODUCTLISTPERCUSTOMER_ID = ? and DRIVINGDAY_ID = ?");
			stmt.setLong(1, plpcID);
			stmt.setLong(2, drivingDayID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				quantity = rs.getInt(1);
			}
		} catch (SQLException e) {
			// If handle returns instead of throwing, the method still returns -1.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes only the result set and the statement; the connection stays with Transaction.
			DbUtils.close(rs, stmt);
		}
		return quantity;
	}
}
