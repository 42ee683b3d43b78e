/*
 * Updates the action and the processed state of a customer's inventory count lines in
 * CUSTOMERINVENTORYCOUNT. create, loadInfo and getCollection throw UnsupportedOperationException,
 * so store is the only way this class changes rows. The constructor sets the STORE statement, and
 * store fills its five placeholders by position, with the line's id last for the WHERE clause.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The lines of a customer's inventory count (CUSTOMERINVENTORYCOUNT): what is still to be done with each, and whether it was. */
@Repository
public class PDCustomerInventoryCount extends PersistenceDelegate<CustomerInventoryCount> implements IPDCustomerInventoryCount {

	public PDCustomerInventoryCount() {
		STORE = "update CUSTOMERINVENTORYCOUNT set ACTION = ?, PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVENTORYCOUNT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInventoryCount count, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInventoryCount.create");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInventoryCount count, long sysUserID) throws Exception {
		stmt.setInt(1, count.getAction());
		// Processed is stored as "Y" or "N".
		stmt.setString(2, count.isProcessed() ? "Y" : "N");
		stmt.setLong(3, sysUserID);
		// Every store stamps the row with the given system user and the current time.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, count.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInventoryCount count) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInventoryCount.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerInventoryCount.getCollection");
	}
}
