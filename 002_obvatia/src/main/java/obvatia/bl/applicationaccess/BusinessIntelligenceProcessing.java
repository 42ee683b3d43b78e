/*
 * Reads the plant's invoice headers of the last two years in one grouped query and writes one
 * semicolon-separated line per bill-to customer into a ScheduledProcessLogFile opened for the
 * plant process. Conditional sums split at the date one year back yield both yearly totals in a
 * single row per customer. After the loop a count line is appended and the log is ended.
 */
package obvatia.bl.applicationaccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The scheduled process (87) that computes the revenue growth figures for business intelligence: for each
 * customer of the plant, its invoiced amount of the last twelve months against the twelve before, one line a
 * customer (number;name;revenue;revenue of the year before;growth in %) in the process's log, which the
 * dispatcher hands back.
 */
@Service
public class BusinessIntelligenceProcessing {

	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		// The three dates step back from now by whole years on the same calendar, so the two
		// windows are [twoYearsAgo, yearAgo) and [yearAgo, now).
		Calendar calendar = Calendar.getInstance();
		Date now = new Date(calendar.getTimeInMillis());
		calendar.add(Calendar.YEAR, -1);
		Date yearAgo = new Date(calendar.getTimeInMillis());
		calendar.add(Calendar.YEAR, -1);
		Date twoYearsAgo = new Date(calendar.getTimeInMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int customers = 0;
		try {
			stmt = Transaction.getConnection().prepareStatement("select h.BILLTOCUSTOMERNUMBER, max(h.BILLTOCUSTOMERNAME), "
					+ "sum(case when h.INVOICEDATE >= ? then h.PREBILLAMOUNT end), "
					+ "sum(case when h.INVOICEDATE < ? then h.PREBILLAMOUNT end) "
					+ "from INVOICEHEADER h join BUSINESSUNIT b on b.BUSINESSUNIT_ID = h.BUSINESSUNIT_ID "
					+ "where b.PLANT_ID = ? and h.INVOICEDATE >= ? and h.INVOICEDATE < ? "
					+ "group by h.BILLTOCUSTOMERNUMBER order by h.BILLTOCUSTOMERNUMBER");
			stmt.setDate(1, yearAgo);
			stmt.setDate(2, yearAgo);
			stmt.setLong(3, plantProcess.getPlant().getID());
			stmt.setDate(4, twoYearsAgo);
			stmt.setDate(5, now);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A window with no invoices sums to null, because the CASE has no ELSE, so it is
				// read as zero here.
				BigDecimal revenue = rs.getBigDecimal(3) != null ? rs.getBigDecimal(3) : BigDecimal.ZERO;
				BigDecimal revenueBefore = rs.getBigDecimal(4) != null ? rs.getBigDecimal(4) : BigDecimal.ZERO;
				// Growth stays empty when the year before had no revenue, which avoids dividing by
				// zero; 1200 against 1000 gives (200 × 100) / 1000 = 20.00, rounded half up to two
				// places.
				String growth = revenueBefore.signum() == 0 ? ""
						: revenue.subtract(revenueBefore).multiply(BigDecimal.valueOf(100)).divide(revenueBefore, 2, RoundingMode.HALF_UP).toString();
				log.addMessageLine(rs.getLong(1) + ";" + (rs.getString(2) != null ? rs.getString(2) : "") + ";" + revenue + ";"
						+ revenueBefore + ";" + growth);
				customers++;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Hands the result set and statement to DbUtils.close on success and on failure alike.
			DbUtils.close(rs, stmt);
		}
		log.addMessageLine("Revenue growth of " + customers + " customers from " + yearAgo + " to " + now);
		log.end();
	}
}
