/*
 * Reads which options a customer has selected for a client category into an array indexed by
 * option number. CLIENTCATEGORYOPTION holds one row per selected option.
 */
package obvatia.dal.pwb;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The options selected per customer and client category (table CLIENTCATEGORYOPTION, one row an option).
 */
@Repository
public class PDClientCategory implements IPDClientCategory {

	/** The options: 0 wash, 1 rent, 2 labels, 3 sales, 4 weight. */
	private static final int OPTIONS = 5;

	public Boolean[] getAllUsedForOptionSelectedPerClientCategory(long customerID, long clientCategoryID, boolean onlyActive)
			throws ServerArchipelException {
		// Options without a row stay null rather than FALSE, so callers must treat null as not
		// selected. Example: rows 1 and 3 give null, TRUE, null, TRUE, null.
		Boolean[] usedForOptionSelected = new Boolean[OPTIONS];
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select USEDFOROPTION from CLIENTCATEGORYOPTION where CUSTOMER_ID = ? and CLIENTCATEGORY_ID = ?"
					+ (onlyActive ? " and ACTIVE = ?" : ""));
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientCategoryID);
			if (onlyActive) {
				stmt.setString(3, "Y");
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				int option = rs.getInt(1);
				// Option numbers outside 0 to 4 are skipped instead of overflowing the array.
				if (option >= 0 && option < OPTIONS) {
					usedForOptionSelected[option] = Boolean.TRUE;
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return usedForOptionSelected;
	}
}
