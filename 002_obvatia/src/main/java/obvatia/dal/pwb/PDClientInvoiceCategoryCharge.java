/*
 * Reads the charges of a client invoice category for invoicing. loadInfo fills only the user and
 * timestamp of one charge by ID. getLinesToInvoice reads the ID, special charge, amount and
 * percentage of all charges of a category in one query, closes it, and then loads each special
 * charge in full through pdSpecialCharge. create, store and getCollection throw.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The special charges that every invoice of a client invoice category carries (table CLIENTINVOICECATEGORYCHARGE): a
 * fixed amount, or a percentage of the invoice, as the special charge says.
 */
@Repository
public class PDClientInvoiceCategoryCharge extends PersistenceDelegate<ClientInvoiceCategoryCharge> implements IPDClientInvoiceCategoryCharge {

	/**
	 * Nothing in this class assigns it, yet getLinesToInvoice calls it for every charge read. It
	 * must be set before a category that has charges is read.
	 */
	private IPDSpecialCharge pdSpecialCharge;

	public PDClientInvoiceCategoryCharge() {
		// LOAD leaves out the special charge, amount and percentage, so a charge loaded by ID
		// lacks them; only getLinesToInvoice fills them.
		LOAD = "select CLIENTINVOICECATEGORYCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from CLIENTINVOICECATEGORYCHARGE where CLIENTINVOICECATEGORYCHARGE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ClientInvoiceCategoryCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceCategoryCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientInvoiceCategoryCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceCategoryCharge.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientInvoiceCategoryCharge clientInvoiceCategoryCharge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, clientInvoiceCategoryCharge.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			clientInvoiceCategoryCharge.setSystemUserID(rs.getLong(2));
			clientInvoiceCategoryCharge.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientInvoiceCategoryCharge.getCollection");
	}

	/** The charges of the client invoice category, each with its special charge loaded, in the order they were entered. */
	public ArrayList getLinesToInvoice(long clientInvoiceCategoryID) throws ServerArchipelException {
		ArrayList charges = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CLIENTINVOICECATEGORYCHARGE_ID, SPECIALCHARGE_ID, AMOUNT, PERCENTAGE"
					+ " from CLIENTINVOICECATEGORYCHARGE where CLIENTINVOICECATEGORY_ID = ? order by CLIENTINVOICECATEGORYCHARGE_ID");
			stmt.setLong(1, clientInvoiceCategoryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientInvoiceCategoryCharge charge = new ClientInvoiceCategoryCharge(rs.getLong(1));
				charge.setSpecialCharge(new SpecialCharge(rs.getLong(2)));
				// Both amount and percentage are read for every row, and a NULL in either becomes
				// 0.
				charge.setAmount(rs.getDouble(3));
				charge.setPercentage(rs.getDouble(4));
				charges.add(charge);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This calls loadInfo once per charge, with no cache: two charges with the same special
		// charge load it twice, into separate objects. It runs after the statement is closed and
		// outside the try, so its exceptions do not go through the SQLException handler.
		for (Object element : charges) {
			pdSpecialCharge.loadInfo(((ClientInvoiceCategoryCharge) element).getSpecialCharge());
		}
		return charges;
	}
}
