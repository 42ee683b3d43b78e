/*
 * Lists the COMMUNICATIONMETHOD rows through the code-list base class and looks up the code of one
 * customer's method with its own query, closing statement and result set itself.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The communication methods by which customers get their order forms (CUSTOMER.COMMUNICATIONMETHOD_ID), by code. */
@Repository
public class PDCommunicationMethod extends PDCodeList implements IPDCommunicationMethod {

	public PDCommunicationMethod() {
		super("COMMUNICATIONMETHOD");
	}

	/** All communication methods; the criteria only ask for the current descriptions, which are the only ones. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return rows();
	}

	/** The code of the customer's communication method; null when it has none. */
	public String getCommunicationMethodCodeForPrintingOrderForms(long custID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join gives no row, and so null, both for an unknown customer and for one
			// whose COMMUNICATIONMETHOD_ID is NULL.
			stmt = Transaction.getConnection().prepareStatement("select CM.CODE from CUSTOMER C, COMMUNICATIONMETHOD CM"
					+ " where CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID and C.CUSTOMER_ID = ?");
			stmt.setLong(1, custID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Null is also the answer when the handler returns after an SQL error, so callers
			// cannot tell an error from a customer without a method.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
