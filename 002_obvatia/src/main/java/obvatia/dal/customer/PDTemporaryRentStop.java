/*
 * Lists the days within a period on which a customer's rent is stopped at a distribution point,
 * one yyyy-mm-dd string per day. The query clips each overlapping stop to the period, and the loop
 * expands each clipped span day by day.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The temporary stops of the rent of a customer's product, size and finishing method at a distribution point
 * (TEMPORARYRENTSTOP), each from a start date to an end date (none: open).
 */
@Repository
public class PDTemporaryRentStop implements IPDTemporaryRentStop {

	/** The days of the period (as Date.toString() gives them, as the rent lines compare them) on which the rent stops. */
	public ArrayList allDatesFortemporaryRentStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			long distributionPointID, Date startDate, Date endDate) throws ServerArchipelException {
		ArrayList<String> dates = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// greatest and least clip each stop to the period in SQL. nvl treats an open end as
			// the period's end, so the second column is never after endDate.
			stmt = Transaction.getConnection().prepareStatement("select greatest(STARTDATE, ?), least(nvl(ENDDATE, ?), ?) from TEMPORARYRENTSTOP"
					+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DISTRIBUTIONPOINT_ID = ?"
					+ " and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?) order by STARTDATE");
			// The values follow the ten placeholders in order: the clip's start bound, the nvl and
			// least bounds, the five keys, then endDate and startDate for the overlap test.
			Object[] values = { startDate, endDate, endDate, customerID, productID, sizeDefinitionID, finishingMethodID, distributionPointID, endDate,
					startDate };
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each clipped span adds every day inclusive, so stops that overlap each other add
				// their shared days twice.
				for (LocalDate day = rs.getDate(1).toLocalDate(); !day.isAfter(rs.getDate(2).toLocalDate()); day = day.plusDays(1)) {
					dates.add(Date.valueOf(day).toString());
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dates;
	}
}
