/*
 * Reads the fixed wearers billed per cost center for one product list line, repeated for each week
 * end of an invoicing run. One prepared statement is built once, then rebound and run for every
 * week end, and each matching row becomes a CostCenterReport stamped with that week end's year and
 * week number. All week ends add to one list, which is returned even when there are no rows.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * The fixed wearers of a product of a customer's product list per cost center (PLPCFIXEDWEARERS): how many wear it,
 * with how many changes a week, from a start date to an end date (none: open).
 */
@Repository
public class PDPlpcFixedWearers implements IPDPlpcFixedWearers {

	/**
	 * Per week end (Date) and cost center, the fixed wearers of the product list line in force on that week end (and
	 * started by the end date): a CostCenterReport of the week end's year and week, the cost center, the number of
	 * wearers as quantity and their changes a week.
	 */
	public ArrayList getFixedWearerstoInvoicePerCostCenter(long plpcID, ArrayList endWeekends, Date endDate) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		try {
			// A row counts for a week end when it started on or before both the week end and
			// endDate, and has no end or ends on or after the week end. So a row starting after
			// endDate is left out even for a later week end, and a row that ended before a week
			// end drops out of that week.
			stmt = Transaction.getConnection().prepareStatement("select COSTCENTER_ID, QUANTITY, CHANGESPERWEEK from PLPCFIXEDWEARERS"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)"
					+ " order by COSTCENTER_ID, CHANGESPERWEEK");
			// Each week end's rows are appended after the previous week end's rows. The list is
			// therefore grouped by week end in the order of endWeekends, then by cost center and
			// changes a week.
			for (Object endWeekend : endWeekends) {
				// The elements of endWeekends must be java.sql.Date; any other type fails this
				// cast.
				Date weekEnd = (Date) endWeekend;
				stmt.setLong(1, plpcID);
				stmt.setDate(2, weekEnd);
				stmt.setDate(3, endDate);
				stmt.setDate(4, weekEnd);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						CostCenterReport line = new CostCenterReport();
						line.setCostCenter(new CostCenter(rs.getLong(1)));
						line.setQuantity(rs.getDouble(2));
						line.setChangesPerWeek(rs.getInt(3));
						// The year and the week number come from the same week end, so one line's
						// year and week always name the same week.
						line.setYear(ABSUtil.getYearNumberOfWeek(weekEnd));
						line.setWeek(ABSUtil.getWeekNumber(weekEnd));
						lines.add(line);
					}
				} finally {
					DbUtils.close(rs);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return lines;
	}
}
