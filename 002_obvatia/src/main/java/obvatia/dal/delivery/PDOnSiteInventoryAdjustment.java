/*
 * Reads and writes counts of stock held on site for a product list line of a distribution point,
 * and answers the quantity on site at a date. create, store and loadInfo fill a statement that
 * arrives already prepared, so their binding order must follow CREATE, STORE and LOAD as set in
 * the constructor; bindFields serves both writes because both statements end with the id. The
 * other methods prepare their own statements on Transaction.getConnection() and close them in
 * finally. QUANTITY_ON_SITE is the shared core of the two quantity queries: one appends a filter
 * to it and the other rewrites its text by string replacement, so its wording is part of what both
 * depend on.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The counts of a customer's product held on site at a distribution point (table ONSITEINVENTORYADJUSTMENT, per
 * product list line of the distribution point): from its inventory date on, the quantity on site is the count's; a
 * count is invoiced once (INVOICEHEADER_ID).
 */
@Repository
public class PDOnSiteInventoryAdjustment extends PersistenceDelegate<OnSiteInventoryAdjustment> implements IPDOnSiteInventoryAdjustment {

	/**
	 * LOAD selects neither PRODUCTLISTPERDISTRIBPOINT_ID nor INVOICEHEADER_ID, so loadInfo never
	 * sets the product list line or the invoice on the object; a caller that needs the line sets
	 * it itself, as getOnSiteInventoryLinePerPLPDP does.
	 */
	public PDOnSiteInventoryAdjustment() {
		LOAD = "select ONSITEINVENTORYADJUSTMENT_ID, INVENTORYDATE, QUANTITY, ORIGIN, REFERENCE, SYSTEMUSER_ID, TIMESTAMP from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?";
		// The id is the eighth and last column here and the where parameter of STORE, which lets
		// bindFields bind both statements in one fixed order: line, date, quantity, origin,
		// reference, user, timestamp, id.
		CREATE = "insert into ONSITEINVENTORYADJUSTMENT (PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, ORIGIN, REFERENCE, SYSTEMUSER_ID, TIMESTAMP,"
				+ " ONSITEINVENTORYADJUSTMENT_ID) values (" + getParams(8) + ")";
		STORE = "update ONSITEINVENTORYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, INVENTORYDATE = ?, QUANTITY = ?, ORIGIN = ?, REFERENCE = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where ONSITEINVENTORYADJUSTMENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, OnSiteInventoryAdjustment onSiteInventoryAdjustment, long sysUserID) throws Exception {
		// The id is drawn before binding but set on the object only after executeUpdate returns,
		// so an insert that throws leaves the object's id as it was.
		long id = getTableNextID(Transaction.getConnection(), "ONSITEINVENTORYADJUSTMENT");
		bindFields(stmt, onSiteInventoryAdjustment, sysUserID, id);
		stmt.executeUpdate();
		onSiteInventoryAdjustment.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OnSiteInventoryAdjustment onSiteInventoryAdjustment, long sysUserID) throws Exception {
		bindFields(stmt, onSiteInventoryAdjustment, sysUserID, onSiteInventoryAdjustment.getID());
		// Zero updated rows means no row has this id; it becomes an SQLException whose vendor code
		// is NO_DATA_FOUND, the same signal loadInfo gives for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Binds the columns of CREATE and STORE, the id last. */
	private static void bindFields(PreparedStatement stmt, OnSiteInventoryAdjustment onSiteInventoryAdjustment, long sysUserID, long id) throws SQLException {
		// The count must carry its product list line: a null line throws NullPointerException
		// here, before the statement runs.
		stmt.setLong(1, onSiteInventoryAdjustment.getProductListPerDistribPoint().getID());
		stmt.setDate(2, onSiteInventoryAdjustment.getInventoryDate());
		stmt.setInt(3, onSiteInventoryAdjustment.getQuantity());
		stmt.setInt(4, onSiteInventoryAdjustment.getOrigin());
		stmt.setString(5, onSiteInventoryAdjustment.getReference());
		stmt.setLong(6, sysUserID);
		// TIMESTAMP always records the moment of binding, never the timestamp held by the object,
		// and neither create nor store updates the object's own timestamp.
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(8, id);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OnSiteInventoryAdjustment onSiteInventoryAdjustment) throws Exception {
		// Only the result set is closed here; the statement was passed in and stays with its
		// caller.
		ResultSet rs = null;
		try {
			stmt.setLong(1, onSiteInventoryAdjustment.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the id the query was made with, so reading starts at column 2.
			onSiteInventoryAdjustment.setInventoryDate(rs.getDate(2));
			onSiteInventoryAdjustment.setQuantity(rs.getInt(3));
			onSiteInventoryAdjustment.setOrigin(rs.getInt(4));
			onSiteInventoryAdjustment.setReference(rs.getString(5));
			onSiteInventoryAdjustment.setSystemUserID(rs.getLong(6));
			onSiteInventoryAdjustment.setTimestamp(rs.getTimestamp(7));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOnSiteInventoryAdjustment.getCollection");
	}

	/** The latest count on or before the date of each distribution point of the product list line, summed. */
	private static final String QUANTITY_ON_SITE = "select sum(OSIA.QUANTITY) from ONSITEINVENTORYADJUSTMENT OSIA, PRODUCTLISTPERDISTRIBPOINT PLDP"
			+ " where PLDP.PRODUCTLISTPERDISTRIBPOINT_ID = OSIA.PRODUCTLISTPERDISTRIBPOINT_ID and OSIA.INVENTORYDATE = (select max(O.INVENTORYDATE)"
			+ " from ONSITEINVENTORYADJUSTMENT O where O.PRODUCTLISTPERDISTRIBPOINT_ID = OSIA.PRODUCTLISTPERDISTRIBPOINT_ID and O.INVENTORYDATE <= ?)";

	public int getOnSiteInvQuantityPerPLPC(long plpcID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// QUANTITY_ON_SITE ends inside its outer where clause, so the appended condition
			// limits the summed lines to one customer product list entry. Parameter 1 is the date
			// inside the subquery and parameter 2 the appended id; swapping the binds would
			// compare the wrong values.
			stmt = Transaction.getConnection().prepareStatement(QUANTITY_ON_SITE + " and PLDP.PRODUCTLISTPERCUSTOMER_ID = ?");
			stmt.setDate(1, date);
			stmt.setLong(2, plpcID);
			rs = stmt.executeQuery();
			// An aggregate without group by always returns one row; when no line has a count on or
			// before the date the sum is SQL NULL, which getInt reads as 0. Example: one line with
			// counts of 10 and 12 on two dates and a date between them: the subquery picks the
			// earlier date and the result is 10.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns instead of throwing after an SQLException.
		return 0;
	}

	public ArrayList getOSIAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList weekEnds)
			throws ServerArchipelException {
		ArrayList<Object[]> quantities = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The shared query is rewritten by plain text replacement: the first replace adds the
			// cost center column, the second joins DISTRIBUTIONPOINT and PRODUCTLISTPERCUSTOMER by
			// matching the outer ' where PLDP.' (the subquery's where starts with O. and is left
			// alone). Any change to the wording of QUANTITY_ON_SITE must keep both search strings
			// intact.
			stmt = Transaction.getConnection().prepareStatement(QUANTITY_ON_SITE.replace("select sum(OSIA.QUANTITY)", "select DP.COSTCENTER_ID, sum(OSIA.QUANTITY)")
					.replace(" where PLDP.", ", DISTRIBUTIONPOINT DP, PRODUCTLISTPERCUSTOMER PLPC where PLDP.")
					+ " and DP.DISTRIBUTIONPOINT_ID = PLDP.DISTRIBUTIONPOINT_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = PLDP.PRODUCTLISTPERCUSTOMER_ID"
					+ " and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?"
					+ " and DP.COSTCENTER_ID is not null group by DP.COSTCENTER_ID order by DP.COSTCENTER_ID");
			// The one prepared statement runs once per week end with all five parameters bound
			// again. Rows come grouped by week end in the list's order, then by cost center; a
			// cost center with no count by that week end, or a null cost center, gives no row.
			// Example: two week ends and two cost centers give up to four rows. An empty list
			// gives an empty result. Each element must be a java.sql.Date, or the cast throws
			// ClassCastException, which the SQLException handler does not catch.
			for (Object weekEnd : weekEnds) {
				stmt.setDate(1, (Date) weekEnd);
				stmt.setLong(2, customerID);
				stmt.setLong(3, productID);
				stmt.setLong(4, sizeDefinitionID);
				stmt.setLong(5, finishingMethodID);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Each entry is {cost center id as Long, the week end as passed, the summed
					// quantity as Integer}.
					quantities.add(new Object[] { rs.getLong(1), weekEnd, rs.getInt(2) });
				}
				// Each result set is closed before the next execute, so only one is open at a
				// time; the last one is passed to DbUtils.close again in finally.
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantities;
	}

	/**
	 * Writes the invoice onto each count whatever INVOICEHEADER_ID it held before, and does not
	 * look at how many rows each update touched, so an id with no row is passed over without
	 * notice. Elements must be OnSiteInventoryAdjustment instances.
	 */
	public void setLinesToInvoiced(ArrayList onSiteInventoryAdjustments, long invoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ONSITEINVENTORYADJUSTMENT set INVOICEHEADER_ID = ? where ONSITEINVENTORYADJUSTMENT_ID = ?");
			for (Object adjustment : onSiteInventoryAdjustments) {
				stmt.setLong(1, invoiceHeaderID);
				stmt.setLong(2, ((OnSiteInventoryAdjustment) adjustment).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The count of the product list line of the distribution point on the date; null when there is none. */
	public OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDP(long id, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		OnSiteInventoryAdjustment onSiteInventoryAdjustment = null;
		try {
			// min picks the lowest id when several counts of the line share the date. The
			// aggregate always yields one row, with a NULL value when there is no count, hence the
			// getObject test below rather than rs.next() alone.
			stmt = Transaction.getConnection().prepareStatement("select min(ONSITEINVENTORYADJUSTMENT_ID) from ONSITEINVENTORYADJUSTMENT"
					+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE = ?");
			stmt.setLong(1, id);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getObject(1) != null) {
				// The line id is set from the argument because loadInfo does not read it.
				onSiteInventoryAdjustment = new OnSiteInventoryAdjustment(rs.getLong(1));
				onSiteInventoryAdjustment.setProductListPerDistribPoint(new ProductListPerDistributionPoint(id));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The single-argument loadInfo, not defined in this class, runs only after this query's
		// result set and statement are closed and only when a count was found; its failures are
		// outside the SQLException handler above.
		if (onSiteInventoryAdjustment != null) {
			loadInfo(onSiteInventoryAdjustment);
		}
		return onSiteInventoryAdjustment;
	}

	/** The counts of a new product list line of a distribution point are written with it; returns them. */
	public Object storeAllForProductListPerDistribPoint(ArrayList arrayList, long iD) throws ServerArchipelException {
		// Nothing is prepared for a null or empty list, and the argument comes back unchanged.
		if (arrayList == null || arrayList.isEmpty()) {
			return arrayList;
		}
		PreparedStatement stmt = null;
		try {
			// Unlike CREATE, this insert leaves out ORIGIN and REFERENCE, and takes the product
			// list line from the iD argument rather than from each count, so every count is
			// written for that line whatever line it carries.
			stmt = Transaction.getConnection().prepareStatement("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID,"
					+ " PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)");
			for (Object count : arrayList) {
				OnSiteInventoryAdjustment adjustment = (OnSiteInventoryAdjustment) count;
				// Each count gets its next id before its insert runs; if an insert fails, that
				// count and the ones before it keep the ids they were given.
				adjustment.setID(getTableNextID(Transaction.getConnection(), "ONSITEINVENTORYADJUSTMENT"));
				stmt.setLong(1, adjustment.getID());
				stmt.setLong(2, iD);
				stmt.setDate(3, adjustment.getInventoryDate());
				stmt.setInt(4, adjustment.getQuantity());
				// The user comes from getSysUserID here, whereas create and store take it as a
				// parameter.
				stmt.setLong(5, getSysUserID());
				stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return arrayList;
	}
}
