/*
 * Reads the customer's current invoice comment. This is the only supported operation: every
 * PersistenceDelegate method overridden here throws UnsupportedOperationException.
 * loadInvoiceComment runs one query against the database's current date and returns the first
 * matching description.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The comments that a customer's invoices (type 1) and statements (type 2) carry (CUSTOMERBILLINGCOMMENT),
 * each valid from its start date to its end date.
 */
@Repository
public class PDCustomerBillingComment extends PersistenceDelegate<CustomerBillingComment> implements IPDCustomerBillingComment {

	/** The customer's invoice comment valid today, or null when it has none. */
	@Override
	public String loadInvoiceComment(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A missing STARTDATE or ENDDATE leaves that side open. Of several matching comments,
			// the one with the latest start date comes first.
			stmt = Transaction.getConnection().prepareStatement("select DESCRIPTION from CUSTOMERBILLINGCOMMENT where CUSTOMER_ID = ? and TYPE = ? "
					+ "and (STARTDATE is null or STARTDATE <= current_date) and (ENDDATE is null or ENDDATE >= current_date) order by STARTDATE desc");
			stmt.setLong(1, customerID);
			// Type 1 selects invoice comments. Statement comments (type 2) are never returned
			// here.
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			// Only the first row counts, so overlapping comments never combine.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			// After the handler runs, an SQL error gives the same null as "no comment".
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingComment po) throws Exception {
		// Comments cannot be loaded, created, stored or listed through this delegate.
		throw new UnsupportedOperationException("PDCustomerBillingComment.loadInfo");
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingComment po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerBillingComment.create");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingComment po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerBillingComment.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerBillingComment.getCollection");
	}
}
