/*
 * Stores a customer's product groups in a table keyed by customer and product group, not by an id
 * of its own. The constructor gives PersistenceDelegate four statements, whose placeholders
 * create, store, loadInfo and remove bind. All reads share the column order of COLUMNS through
 * read(ResultSet), and ACTIVE is kept as Y or N. The class also counts a customer's still-active
 * lines of a group in another table, sets groups inactive in bulk, and maps the activity_id
 * property to a subquery for selection criteria.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The PRODUCTGROUPPERCUSTOMER rows: the product groups of a customer, keyed by customer and product group, active or
 * not, with the customer's own code and description of the group.
 */
@Repository
public class PDProductGroupPerCustomer extends PersistenceDelegate<ProductGroupPerCustomer> implements IPDProductGroupPerCustomer {

	/**
	 * Positions 1 to 7 in create and read(ResultSet) follow this list, so a change here must be
	 * made in both places.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE, CUSTOMCODE, CUSTOMDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDProductGroupPerCustomer() {
		// The update binds the data columns, user and time first and the key last. Load and delete
		// both take customer, then product group.
		super("INSERT INTO PRODUCTGROUPPERCUSTOMER (" + COLUMNS + ") VALUES (" + getParams(7) + ")",
				"UPDATE PRODUCTGROUPPERCUSTOMER SET ACTIVE = ?, CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " WHERE CUSTOMER_ID = ? AND PRODUCTGROUP_ID = ?",
				"SELECT " + COLUMNS + " FROM PRODUCTGROUPPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCTGROUP_ID = ?",
				"DELETE FROM PRODUCTGROUPPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCTGROUP_ID = ?");
	}

	/** The row has no id of its own: the object keeps the one it has. */
	@Override
	public long create(PreparedStatement stmt, ProductGroupPerCustomer pgpc, long sysUserID) throws Exception {
		stmt.setLong(1, pgpc.getCustomer().getID());
		stmt.setLong(2, pgpc.getProductGroup().getID());
		stmt.setString(3, pgpc.isActive() ? "Y" : "N");
		stmt.setString(4, pgpc.getCustomCode());
		stmt.setString(5, pgpc.getCustomDescription());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return pgpc.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroupPerCustomer pgpc, long sysUserID) throws Exception {
		// The SET values come first (1 to 5) and the key last (6 to 7), matching the UPDATE text.
		stmt.setString(1, pgpc.isActive() ? "Y" : "N");
		stmt.setString(2, pgpc.getCustomCode());
		stmt.setString(3, pgpc.getCustomDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, pgpc.getCustomer().getID());
		stmt.setLong(7, pgpc.getProductGroup().getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroupPerCustomer pgpc) throws Exception {
		// A missing row, or a product group of null, raises NoDataFoundException here.
		if (!read(stmt, pgpc)) {
			throw new NoDataFoundException("PRODUCTGROUPPERCUSTOMER");
		}
	}

	/** Reads the customer's product group by its key; NoDataFoundException when the customer has not got it. */
	@Override
	public DeliveryScheme loadInfo(ProductGroupPerCustomer pgpc, boolean po) throws ServerArchipelException {
		boolean found = false;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			// If read throws and the handler returns, found stays false and NoDataFoundException
			// follows, as for a missing row. The return value is always null.
			found = read(stmt, pgpc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		if (!found) {
			throw new NoDataFoundException("PRODUCTGROUPPERCUSTOMER");
		}
		return null;
	}

	/** False, as for a group that the customer has not got, for a product of no product group. */
	private boolean read(PreparedStatement stmt, ProductGroupPerCustomer pgpc) throws Exception {
		// A null product group returns before any bind, so nothing is queried.
		if (pgpc.getProductGroup() == null) {
			return false;
		}
		stmt.setLong(1, pgpc.getCustomer().getID());
		stmt.setLong(2, pgpc.getProductGroup().getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				return false;
			}
			// Only the first row is read.
			read(rs, pgpc);
			return true;
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, ProductGroupPerCustomer pgpc) throws Exception {
		pgpc.setCustomer(new Customer(rs.getLong(1)));
		pgpc.setProductGroup(new ProductGroup(rs.getLong(2)));
		// Anything but Y, null included, reads as inactive.
		pgpc.setActive("Y".equals(rs.getString(3)));
		pgpc.setCustomCode(rs.getString(4));
		pgpc.setCustomDescription(rs.getString(5));
		pgpc.setSystemUserID(rs.getLong(6));
		pgpc.setTimestamp(rs.getTimestamp(7));
	}

	/** A product group of a customer has the activity of its product group (CustomerMgr.deleteCustomerActivities selects by activity_id). */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("activity_id".equalsIgnoreCase(property)) {
			// The subquery names PRODUCTGROUPPERCUSTOMER without an alias, so it fits only queries
			// over that table with no alias, such as getCollection's. Other properties pass
			// through unchanged as column names.
			return "(SELECT PG.ACTIVITY_ID FROM PRODUCTGROUP PG WHERE PG.PRODUCTGROUP_ID = PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID)";
		}
		return property;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ProductGroupPerCustomer> al = new ArrayList<ProductGroupPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Bind variables are set only when getSQLWhere returns a condition; a null condition
			// lists every row.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT " + COLUMNS + " FROM PRODUCTGROUPPERCUSTOMER"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CUSTOMER_ID, PRODUCTGROUP_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
				read(rs, pgpc);
				al.add(pgpc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The customer's lines of the table (one with a PRODUCT_ID and a DATEINACTIVE) of the product group's products still active today. */
	@Override
	public long checkForActiveLines(String tableName, long customer_id, long productgroup_id) throws ServerArchipelException {
		long count = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table name is joined into the SQL, so the table must have CUSTOMER_ID,
			// PRODUCT_ID and DATEINACTIVE. A line counts while DATEINACTIVE is null or later than
			// the current moment.
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM " + tableName + " T WHERE T.CUSTOMER_ID = ?"
					+ " AND T.PRODUCT_ID IN (SELECT PRODUCT_ID FROM PRODUCT WHERE PRODUCTGROUP_ID = ?) AND (T.DATEINACTIVE IS NULL OR T.DATEINACTIVE > SYSDATE)");
			stmt.setLong(1, customer_id);
			stmt.setLong(2, productgroup_id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				count = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	@Override
	public void remove(ProductGroupPerCustomer pgpc) throws ServerArchipelException {
		removeProductGroupPerCustomer(pgpc.getCustomer().getID(), pgpc.getProductGroup().getID());
	}

	@Override
	public void removeProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
		// Goes through the private update, with the product group as the second id.
		update(REMOVE, customer_id, productgroup_id);
	}

	/** Makes the customer's product groups inactive: those of the activity, or all when no activity is given. */
	@Override
	public void setProductGroupPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Activity activity) throws ServerArchipelException {
		String sql = "UPDATE PRODUCTGROUPPERCUSTOMER SET ACTIVE = ? WHERE CUSTOMER_ID = ?";
		if (activity != null) {
			// With an activity, only groups whose PRODUCTGROUP has that ACTIVITY_ID are set to N.
			// The values follow the ? marks: ACTIVE first, then customer, then activity.
			update(sql + " AND PRODUCTGROUP_ID IN (SELECT PRODUCTGROUP_ID FROM PRODUCTGROUP WHERE ACTIVITY_ID = ?)", "N", customer.getID(), activity.getID());
		} else {
			update(sql, "N", customer.getID());
		}
	}

	/** Runs the statement on the customer's rows and, where the id is given, those of the product group or activity. */
	private void update(String sql, long customerID, long groupOrActivityID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, customerID);
			// The second value is bound only for an id above 0.
			if (groupOrActivityID > 0) {
				stmt.setLong(2, groupOrActivityID);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The customer's product groups (the active ones, onlyActive), by product group; the rows hold no text in a language of their own. */
	@Override
	public ArrayList getAllProductGroupsPerCustomer(long customerID, long languageID, boolean onlyActive) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		// With onlyActive, ACTIVE = Y is added to the customer condition. getCollection orders the
		// result by customer and product group.
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		}
		return getCollection(sc);
	}
}
