/*
 * Reads the customer's uninvoiced stock charges from SQSTOCKCHARGE and marks them invoiced.
 * getLinesToInvoiceForCustomer sums the daily quantities into one line per week and processing
 * business unit. getQuantityToInvoiceForCustomer sums them per processing business unit and leaves
 * the grand total in a per-thread field. getQuantityToInvoice reads that field, so it must follow
 * getQuantityToInvoiceForCustomer on the same thread. setLinesToInvoiced stamps the invoice ID on
 * matching rows that have none, which keeps them out of later selections.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CustomerActivities;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.springframework.stereotype.Repository;

/**
 * The stock charges of a customer's status quo (table SQSTOCKCHARGE: per day the quantity held in stock for the
 * customer); a charge is invoiced once, and INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDSQStockCharge implements IPDSQStockCharge {

	/** The total that the last getQuantityToInvoiceForCustomer of the thread found. */
	private final ThreadLocal<Double> quantityToInvoice = new ThreadLocal<Double>();

	/**
	 * Returns one Object[] { year, week, processBUID, quantity } per week and processing business
	 * unit; unlike PDSQLease, both dates are always bound here.
	 */
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// A LinkedHashMap keeps the groups in the order first met, which the order by makes
		// chronological, then by processing business unit.
		LinkedHashMap<String, Object[]> linesPerYearWeek = new LinkedHashMap<String, Object[]>();
		boolean perActivity = custActivities != null && custActivities.size() > 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SC.CHARGEDATE, SC.PROCESSBU_ID, SC.QUANTITY from SQSTOCKCHARGE SC"
					+ (perActivity ? ", PRODUCT P, PRODUCTGROUP PG" : "")
					+ " where SC.CUSTOMER_ID = ? and SC.INVOICEHEADER_ID is null and SC.CHARGEDATE >= ? and SC.CHARGEDATE <= ?"
					+ (invoiceBUID != -1L ? " and SC.BUSINESSUNIT_ID = ?" : "")
					+ (perActivity ? " and P.PRODUCT_ID = SC.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in "
							+ ABSUtil.addMarksInSQLStatement(custActivities.size()) : "")
					+ " order by SC.CHARGEDATE, SC.PROCESSBU_ID");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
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
				Date chargeDate = rs.getDate(1);
				Integer year = ABSUtil.getYearNumberOfWeek(chargeDate);
				Integer week = ABSUtil.getWeekNumber(chargeDate);
				Long processBUID = rs.getLong(2);
				// Charges of different days in the same week and processing unit share a key; e.g.
				// 2.0 and 3.5 on two days of one week for unit 5 end in one line holding 5.5.
				String key = year + "*" + week + "*" + processBUID;
				Object[] line = linesPerYearWeek.get(key);
				if (line == null) {
					// The sum starts as a Double 0, so the cast below always finds a Double.
					line = new Object[] { year, week, processBUID, 0D };
					linesPerYearWeek.put(key, line);
				}
				line[3] = (Double) line[3] + rs.getDouble(3);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no rows, or if handle returns after a failure, the lines gathered so far are
		// returned, possibly none.
		return new ArrayList(linesPerYearWeek.values());
	}

	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBUID, startDate, endDate, null);
	}

	/**
	 * invoiceBUID is bound as given, with no -1 case as in the line selection.
	 */
	public Hashtable getQuantityToInvoiceForCustomer(long customerID, long invoiceBUID) throws ServerArchipelException {
		Hashtable<Long, Double> quantityPerBU = new Hashtable<Long, Double>();
		double total = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PROCESSBU_ID, sum(QUANTITY) from SQSTOCKCHARGE where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ? and INVOICEHEADER_ID is null group by PROCESSBU_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, invoiceBUID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				quantityPerBU.put(rs.getLong(1), rs.getDouble(2));
				// The grand total is summed alongside the map, so getQuantityToInvoice can give it
				// without summing again.
				total += rs.getDouble(2);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Kept per thread, so parallel invoicing runs do not read each other's totals; a later
		// call on the same thread overwrites it.
		quantityToInvoice.set(total);
		return quantityPerBU;
	}

	public double getQuantityToInvoice() throws ServerArchipelException {
		Double total = quantityToInvoice.get();
		// 0 when this thread has not yet called getQuantityToInvoiceForCustomer.
		return total != null ? total : 0D;
	}

	public void setLinesToInvoiced(long customerID, long invoiceBUID, long invoiceHeaderID, Date startDate, Date endDate)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The is null condition leaves charges already on an invoice untouched, so a second
			// call never moves a charge to another invoice.
			stmt = Transaction.getConnection().prepareStatement("update SQSTOCKCHARGE set INVOICEHEADER_ID = ? where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ? and CHARGEDATE >= ? and CHARGEDATE <= ? and INVOICEHEADER_ID is null");
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, invoiceBUID);
			stmt.setDate(4, startDate);
			stmt.setDate(5, endDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void setLinesToInvoiced(long customerID, long invoiceBUID, long invoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// As above but with no date range: every uninvoiced charge of the customer and
			// business unit goes on the invoice.
			stmt = Transaction.getConnection().prepareStatement("update SQSTOCKCHARGE set INVOICEHEADER_ID = ? where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ? and INVOICEHEADER_ID is null");
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, invoiceBUID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
