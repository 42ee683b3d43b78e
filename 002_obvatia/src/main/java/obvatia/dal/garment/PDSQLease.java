/*
 * Reads the lease charges kept in SQLEASE and marks them as invoiced. One SELECT column list
 * serves both the single-row LOAD query and the invoicing query, and read maps that column order
 * onto an SQLease. Invoicing runs in two steps. First getLinesToInvoiceForCustomer collects the
 * customer's uninvoiced charges through select. Then setLinesToInvoiced writes the invoice ID and
 * each lease's price back onto those rows, so later selections skip them. Create, store and
 * getCollection are refused with UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The lease charges of the garments in a customer's status quo (table SQLEASE); a charge is invoiced once, and
 * INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDSQLease extends PersistenceDelegate<SQLease> implements IPDSQLease {

	/**
	 * Column order here is the index order read expects, from 1 for SQLEASE_ID to 9 for TIMESTAMP;
	 * adding a column means extending read in step.
	 */
	private static final String SELECT = "select SL.SQLEASE_ID, SL.WEAREREMPLOYMENT_ID, SL.DISTRIBUTIONPOINT_ID, SL.PRODUCT_ID, SL.SIZEDEFINITION_ID, SL.QUANTITY, SL.PRICE, SL.SYSTEMUSER_ID, SL.TIMESTAMP from SQLEASE SL";

	public PDSQLease() {
		// LOAD adds a single placeholder, the lease ID, which loadInfo binds as parameter 1.
		LOAD = SELECT + " where SL.SQLEASE_ID = ?";
	}

	/**
	 * getLong and getInt return 0 for SQL NULL, so wasNull right after a read tells a missing
	 * reference from ID 0; PRODUCT_ID, quantity, price and system user are taken as read with no
	 * such check, so a product object is always set.
	 */
	private static void read(ResultSet rs, SQLease lease) throws SQLException {
		lease.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		lease.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		lease.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		lease.setProduct(new Product(rs.getLong(4)));
		long sizeDefinitionID = rs.getLong(5);
		lease.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		lease.setQuantity(rs.getInt(6));
		lease.setPrice(rs.getDouble(7));
		lease.setSystemUserID(rs.getLong(8));
		lease.setTimestamp(rs.getTimestamp(9));
	}

	@Override
	public long create(PreparedStatement stmt, SQLease lease, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease.create");
	}

	@Override
	public void store(PreparedStatement stmt, SQLease lease, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SQLease lease) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, lease.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An ID with no row becomes an SQLException carrying NO_DATA_FOUND as its vendor
				// code, rather than leaving the lease half filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, lease);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQLease.getCollection");
	}

	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		return select(customerID, invoiceBUID, startDate, endDate, custActivities);
	}

	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return select(customerID, invoiceBUID, startDate, endDate, null);
	}

	/**
	 * Null dates drop the LEASEDATE range, so every uninvoiced charge of the customer, within the
	 * business unit unless it is -1, is returned.
	 */
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID) throws ServerArchipelException {
		return select(customerID, invoiceBUID, null, null, null);
	}

	/** The customer's lease charges not invoiced yet (from the start date to the end date when given). */
	private ArrayList select(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		ArrayList<SQLease> leases = new ArrayList<SQLease>();
		// An empty activity list counts as none: no join to PRODUCT and PRODUCTGROUP and no
		// activity filter.
		boolean perActivity = custActivities != null && custActivities.size() > 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each optional condition is appended only together with its parameters below, and an
			// invoiceBUID of -1 means no business-unit filter; the order by keeps the result
			// chronological, ties broken by ID.
			stmt = Transaction.getConnection().prepareStatement(SELECT
					+ (perActivity ? ", PRODUCT P, PRODUCTGROUP PG" : "")
					+ " where SL.CUSTOMER_ID = ? and SL.INVOICEHEADER_ID is null"
					+ (startDate != null ? " and SL.LEASEDATE >= ? and SL.LEASEDATE <= ?" : "")
					+ (invoiceBUID != -1L ? " and SL.BUSINESSUNIT_ID = ?" : "")
					+ (perActivity ? " and P.PRODUCT_ID = SL.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in "
							+ ABSUtil.addMarksInSQLStatement(custActivities.size()) : "")
					+ " order by SL.LEASEDATE, SL.SQLEASE_ID");
			// Parameters are bound in the order the conditions were appended; e.g. with dates,
			// invoiceBUID -1 and two activities, 1 is the customer, 2 and 3 the dates, 4 and 5 the
			// activity IDs.
			int index = 1;
			stmt.setLong(index++, customerID);
			// Only startDate decides whether the range is used; endDate is bound with it.
			if (startDate != null) {
				stmt.setDate(index++, startDate);
				stmt.setDate(index++, endDate);
			}
			if (invoiceBUID != -1L) {
				stmt.setLong(index++, invoiceBUID);
			}
			if (perActivity) {
				for (Object custActivity : custActivities) {
					stmt.setLong(index++, ((CustomerActivities) custActivity).getActivity().getID());
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SQLease lease = new SQLease();
				read(rs, lease);
				leases.add(lease);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If ExceptionHandlerServer.handle returns instead of throwing, the charges read before
		// the failure are returned.
		return leases;
	}

	/**
	 * A null list does nothing; otherwise one update runs per lease, each with the same invoice
	 * ID.
	 */
	public void setLinesToInvoiced(ArrayList sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (sqLeaseItemsLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update SQLEASE set INVOICEHEADER_ID = ?, PRICE = ? where SQLEASE_ID = ?");
			for (Object line : sqLeaseItemsLines) {
				SQLease lease = (SQLease) line;
				stmt.setLong(1, invoiceHeader.getID());
				// The price is written as well, so a price changed on the lease in memory before
				// invoicing is what the row keeps.
				stmt.setDouble(2, lease.getPrice());
				stmt.setLong(3, lease.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
