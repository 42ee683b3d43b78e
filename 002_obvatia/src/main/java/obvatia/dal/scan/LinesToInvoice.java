/*
 * Builds and runs the one query that the invoice runs of the history tables share. It appends the
 * customer, date, business unit, extra condition and activity filters to the caller's select,
 * binds their values in the same order, and turns each row into an object through the caller's
 * RowReader. PDEmblemHistory and PDIssueHistory pass their own select, alias, column names and
 * reader, and the lines come back ordered by date and then by key.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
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

/**
 * The lines of a history table (issues, emblems, repairs, garment sales) that an invoice run charges: the customer's
 * lines not invoiced yet, dated up to the end date (from the start date when given), of the invoicing business unit
 * when given, and of the customer's activities (by the product group of their product) when some are given.
 */
public final class LinesToInvoice {

	/** Makes the object of one row of the history's select. */
	public interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * Only static methods; the class is never instantiated.
	 */
	private LinesToInvoice() {
	}

	/**
	 * select is the history's select (its table under alias), dateColumn and businessUnitColumn its columns, idColumn
	 * its key; condition (or "") a further condition on its rows.
	 */
	public static <T> ArrayList<T> select(String select, String alias, String dateColumn, String businessUnitColumn, String idColumn, String condition,
			BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities, RowReader<T> reader) throws ServerArchipelException {
		// Same query with no value for the condition, so condition must hold no placeholder.
		return select(select, alias, dateColumn, businessUnitColumn, idColumn, condition, null, invoiceBU, customer, startDate, endDate, custActivities, reader);
	}

	/** As select, with the value of the condition's one parameter (bound after the business unit; none when null). */
	public static <T> ArrayList<T> select(String select, String alias, String dateColumn, String businessUnitColumn, String idColumn, String condition,
			String conditionValue, BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities, RowReader<T> reader)
			throws ServerArchipelException {
		ArrayList<T> lines = new ArrayList<T>();
		// An empty activity list counts as none: there is no join and no activity filter, so all
		// the customer's lines come back.
		boolean perActivity = custActivities != null && custActivities.size() > 0;
		String date = alias + "." + dateColumn;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select must end with its table list, since the product and product group tables
			// are appended after a comma. The condition must be empty or start with " and".
			// Placeholders appear in the order customer, end date, start date, business unit,
			// condition value, activities, and the binds below follow that order.
			stmt = Transaction.getConnection().prepareStatement(select
					+ (perActivity ? ", PRODUCT P, PRODUCTGROUP PG" : "")
					+ " where " + alias + ".CUSTOMER_ID = ? and " + alias + ".INVOICEHEADER_ID is null and " + date + " <= ?"
					+ (startDate != null ? " and " + date + " >= ?" : "")
					+ (invoiceBU != null ? " and " + alias + "." + businessUnitColumn + " = ?" : "")
					+ condition
					+ (perActivity ? " and P.PRODUCT_ID = " + alias + ".PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in "
							+ ABSUtil.addMarksInSQLStatement(custActivities.size()) : "")
					+ " order by " + date + ", " + alias + "." + idColumn);
			// Example: a start date, no business unit, no condition value and two activities bind
			// 1 to the customer, 2 to the end date, 3 to the start date, and 4 and 5 to the
			// activity IDs.
			int index = 1;
			stmt.setLong(index++, customer.getID());
			stmt.setDate(index++, endDate);
			if (startDate != null) {
				stmt.setDate(index++, startDate);
			}
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
			}
			if (conditionValue != null) {
				stmt.setString(index++, conditionValue);
			}
			if (perActivity) {
				// Each element must be a CustomerActivities; its activity ID fills one mark of the
				// in list.
				for (Object custActivity : custActivities) {
					stmt.setLong(index++, ((CustomerActivities) custActivity).getActivity().getID());
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(reader.read(rs));
			}
		} catch (SQLException e) {
			// If the handler returns, the lines read before the failure are still given back.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
