/*
 * Persists the client delivery note remarks of a customer as child rows of that customer. The
 * PDPOChild base receives the insert, update and delete statements in the constructor and calls
 * create and store with the parent ID; getParentID reads the owning customer back. Reading goes
 * through getCollection, which maps rows with read, and loadAll narrows it to one customer.
 * loadInfo refreshes a single remark by ID, and only the ID, owner, user and timestamp are stored.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The client delivery note remarks of a customer (CUSTOMERCLIENTDELNOTEREMARK): rows of the customer, saved with it
 * by their db flag.
 */
@Repository
public class PDCustomerClientDelNoteRemark extends PDPOChild<CustomerClientDelNoteRemark> implements IPDCustomerClientDelNoteRemark {

	private static final String SELECT = "select CUSTOMERCLIENTDELNOTEREMARK_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCLIENTDELNOTEREMARK";

	public PDCustomerClientDelNoteRemark() {
		// create and store bind these placeholders in order. The insert takes ID, customer, user
		// and time; the update takes customer, user and time, with the ID last for the where
		// clause.
		super("insert into CUSTOMERCLIENTDELNOTEREMARK (CUSTOMERCLIENTDELNOTEREMARK_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update CUSTOMERCLIENTDELNOTEREMARK set CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERCLIENTDELNOTEREMARK_ID = ?",
				"delete from CUSTOMERCLIENTDELNOTEREMARK where CUSTOMERCLIENTDELNOTEREMARK_ID = ?");
		LOAD = SELECT + " where CUSTOMERCLIENTDELNOTEREMARK_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerClientDelNoteRemark remark, long sysUserID) throws Exception {
		// The ID is taken from getTableNextID before the insert and returned as the new row's ID.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERCLIENTDELNOTEREMARK");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setLong(3, sysUserID);
		// The stored timestamp is the server's current time, not the remark's own timestamp; store
		// does the same.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerClientDelNoteRemark remark, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, remark.getID());
		stmt.executeUpdate();
	}

	/** The customer of the stored remark. */
	@Override
	protected long getParentID(PersistentObject po) {
		try {
			// A remark without a row gives 0. The checked ServerArchipelException is wrapped in
			// IllegalStateException, because this override declares no checked exceptions.
			return selectLong("select CUSTOMER_ID from CUSTOMERCLIENTDELNOTEREMARK where CUSTOMERCLIENTDELNOTEREMARK_ID = ?", 0, po.getID());
		} catch (ServerArchipelException e) {
			throw new IllegalStateException(e);
		}
	}

	private static CustomerClientDelNoteRemark read(ResultSet rs) throws SQLException {
		CustomerClientDelNoteRemark remark = new CustomerClientDelNoteRemark(rs.getLong(1));
		remark.setSystemUserID(rs.getLong(2));
		remark.setTimestamp(rs.getTimestamp(3));
		// Remarks read from the table get the flag 'X', which is not one of the 'I', 'U' or 'D'
		// flags used for saving by db flag.
		remark.setDbFlag('X');
		return remark;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerClientDelNoteRemark remark) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, remark.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID the remark already has, so only the user and timestamp are
			// refreshed, and the db flag is left as it was.
			remark.setSystemUserID(rs.getLong(2));
			remark.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Because read maps each row, every remark in the collection comes back flagged 'X'.
		return selectObjects(SELECT, sc, "CUSTOMERCLIENTDELNOTEREMARK_ID", PDCustomerClientDelNoteRemark::read);
	}

	/** The remarks of the customer. */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
