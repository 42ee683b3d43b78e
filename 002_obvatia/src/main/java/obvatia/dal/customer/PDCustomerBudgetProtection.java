/*
 * Persists one CustomerBudgetProtection per customer through the PersistenceDelegate hooks, with
 * the insert, update, select and delete SQL built in the constructor from COLUMNS. The insert and
 * the update list the same eight placeholders in the same order, so one bind fills either. read
 * maps the select back from column 2 on, because the customer id in column 1 is already the row's
 * id. Flags are stored as "Y" or "N".
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CUSTOMERBUDGETPROTECTION rows: a customer's budget protection, keyed by the customer (its id is the customer's):
 * the material maintenance percentage and whether garment setup, maintenance, loss and repair are protected ('Y').
 */
@Repository
public class PDCustomerBudgetProtection extends PersistenceDelegate<CustomerBudgetProtection> implements IPDCustomerBudgetProtection {

	private static final String COLUMNS = "MATERIALMAINTENANCEPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR";

	public PDCustomerBudgetProtection() {
		// COLUMNS.replace turns the list into "MATERIALMAINTENANCEPERCENTAGE = ?, ...
		// GARMENTREPAIR", and the appended " = ?" closes the last column, giving five set clauses.
		// With the user, the time and the WHERE key, that makes 8 placeholders, matching the
		// insert. A column added to COLUMNS therefore needs another ? in the insert and new
		// indexes in bind and read.
		super("insert into CUSTOMERBUDGETPROTECTION (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, CUSTOMER_ID) values (?, ?, ?, ?, ?, ?, ?, ?)",
				"update CUSTOMERBUDGETPROTECTION set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?",
				"select CUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = ?",
				"delete from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBudgetProtection protection, long sysUserID) throws Exception {
		bind(stmt, protection, sysUserID);
		stmt.executeUpdate();
		return protection.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBudgetProtection protection, long sysUserID) throws Exception {
		bind(stmt, protection, sysUserID);
		// Zero rows updated means the customer has no protection row; it is raised as an
		// SQLException with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Binds the columns, the system user, the time and, last, the customer. */
	private static void bind(PreparedStatement stmt, CustomerBudgetProtection protection, long sysUserID) throws SQLException {
		// Booleans become "Y" or "N"; read counts anything but "Y" as false.
		stmt.setInt(1, protection.getMaterialMaintenacePercentage());
		stmt.setString(2, protection.isGarmentSetup() ? "Y" : "N");
		stmt.setString(3, protection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(4, protection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(5, protection.isGarmentRepair() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		// The customer id is bound last, at 8, which is the last insert column and the update's
		// WHERE key alike.
		stmt.setLong(8, protection.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBudgetProtection protection) throws Exception {
		stmt.setLong(1, protection.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, protection);
		} finally {
			rs.close();
		}
	}

	private static void read(ResultSet rs, CustomerBudgetProtection protection) throws SQLException {
		// Column 1 is CUSTOMER_ID, already the object's id, so reading starts at 2.
		protection.setMaterialMaintenacePercentage(rs.getInt(2));
		protection.setGarmentSetup("Y".equals(rs.getString(3)));
		protection.setGarmentMaintenance("Y".equals(rs.getString(4)));
		protection.setGarmentLoss("Y".equals(rs.getString(5)));
		protection.setGarmentRepair("Y".equals(rs.getString(6)));
		protection.setSystemUserID(rs.getLong(7));
		protection.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects("select CUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETPROTECTION", sc, "CUSTOMER_ID", rs -> {
			CustomerBudgetProtection protection = new CustomerBudgetProtection(rs.getLong(1));
			read(rs, protection);
			// Rows from the collection are marked with db flag 'X'; loadInfo sets no flag.
			protection.setDbFlag('X');
			return protection;
		});
	}
}
