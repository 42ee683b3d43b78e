/*
 * Loads client contact persons; insert, update and collection queries are not supported.
 * getContactPersonForType first finds the id of one contact person of a client. It then loads that
 * person through load, whose row loadInfo fills with e-mail, send-invoice-by, user and timestamp.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The contact persons of the residents (table CLIENTCONTACTPERSON), each of a contact type: their e-mail and how
 * invoices are sent to them.
 */
@Repository
public class PDClientContactPerson extends PersistenceDelegate<ClientContactPerson> implements IPDClientContactPerson {

	public PDClientContactPerson() {
		LOAD = "select CLIENTCONTACTPERSON_ID, EMAIL, SENDINVOICEBY, SYSTEMUSER_ID, TIMESTAMP from CLIENTCONTACTPERSON where CLIENTCONTACTPERSON_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ClientContactPerson clientContactPerson, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientContactPerson.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientContactPerson clientContactPerson, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientContactPerson.store");
	}

	/**
	 * The id is preset and not read back, and a missing row raises NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ClientContactPerson clientContactPerson) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, clientContactPerson.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			clientContactPerson.setEmail(rs.getString(2));
			clientContactPerson.setSendInvoiceBy(rs.getInt(3));
			clientContactPerson.setSystemUserID(rs.getLong(4));
			clientContactPerson.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientContactPerson.getCollection");
	}

	public ClientContactPerson getContactPersonForType(long clientID, int contactType) throws ServerArchipelException {
		Long contactPersonID = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A type of -1 drops the type filter. Ordering by type and then id picks the lowest
			// contact type and, within it, the lowest id, so the choice is repeatable when several
			// rows match.
			stmt = Transaction.getConnection().prepareStatement("select CLIENTCONTACTPERSON_ID from CLIENTCONTACTPERSON where CLIENT_ID = ?"
					+ (contactType != -1 ? " and CONTACTTYPE = ?" : "") + " order by CONTACTTYPE, CLIENTCONTACTPERSON_ID");
			stmt.setLong(1, clientID);
			if (contactType != -1) {
				stmt.setInt(2, contactType);
			}
			rs = stmt.executeQuery();
			// Only the first row is used, and further matches are ignored.
			if (rs.next()) {
				contactPersonID = rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns null when no contact person matched. The full load happens only after the
		// query's statement and result set are closed.
		if (contactPersonID == null) {
			return null;
		}
		ClientContactPerson contactPerson = new ClientContactPerson(contactPersonID);
		load(contactPerson);
		return contactPerson;
	}
}
