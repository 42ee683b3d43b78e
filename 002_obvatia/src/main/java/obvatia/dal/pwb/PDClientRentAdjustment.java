/*
 * Sums the rent adjustment quantities of a customer's clients per product, size, finishing method
 * and week, for invoicing. One query reads the adjustments inside a date window. Each row is added
 * into a map under a key built from its IDs and the week year and week number of its adjustment
 * date. An empty result returns null, not an empty map.
 */
package obvatia.dal.pwb;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The rent adjustments of the residents (clients) of a customer (table CLIENTRENTADJUSTMENT).
 */
@Repository
public class PDClientRentAdjustment implements IPDClientRentAdjustment {

	public HashMap getClientRentAdjustmentsForInvoicePerPSFMYearWeek(long customerID, long clientID, Date startDate, Date endDate,
			long invoiceCustomerID, Date invoiceEndDate) throws ServerArchipelException {
		HashMap<String, Double> quantities = new HashMap<String, Double>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ADJUSTMENTDATE, QUANTITY"
					+ " from CLIENTRENTADJUSTMENT where CUSTOMER_ID = ? and ADJUSTMENTDATE >= ? and ADJUSTMENTDATE <= ? and ADJUSTMENTDATE <= ?"
					+ (customerID != -1L ? " and CUSTOMER_ID = ?" : "") + (clientID != -1L ? " and CLIENT_ID = ?" : ""));
			int index = 1;
			stmt.setLong(index++, invoiceCustomerID);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			// The adjustment date must be on or before both endDate and invoiceEndDate, so the
			// earlier of the two is the upper bound in effect.
			stmt.setDate(index++, invoiceEndDate);
			if (customerID != -1L) {
				stmt.setLong(index++, customerID);
			}
			if (clientID != -1L) {
				stmt.setLong(index++, clientID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Date adjustmentDate = rs.getDate(4);
				// Example: product 12, size 3 and a NULL finishing method give the key
				// 12*3*0*<week year>*<week number>. getLong reads NULL as 0, so a NULL ID shares
				// its key with ID 0.
				String key = rs.getLong(1) + "*" + rs.getLong(2) + "*" + rs.getLong(3) + "*" + ABSUtil.getYearNumberOfWeek(adjustmentDate) + "*"
						+ ABSUtil.getWeekNumber(adjustmentDate);
				Double quantity = quantities.get(key);
				// Quantities with the same key add up; for example, 2.0 and 1.5 in the same week
				// give 3.5.
				quantities.put(key, (quantity != null ? quantity : 0D) + rs.getDouble(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantities.isEmpty() ? null : quantities;
	}
}
