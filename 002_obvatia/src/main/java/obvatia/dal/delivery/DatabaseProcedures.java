/*
 * Holds the static body of the processfilldeliveryaverage database procedure. It works on the
 * connection it is handed, first deleting the plant's rows and then inserting the freshly grouped
 * averages, so both changes fall in the caller's transaction. The inserted count is then written
 * to the process job log.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * The database procedure that PDDeliveryAverage calls ({call processfilldeliveryaverage(...)}), created in schema.sql
 * as an H2 alias of the static method here; H2 hands in the connection of the calling transaction.
 */
public final class DatabaseProcedures {

	/** The weeks of deliveries that an average is taken over. */
	private static final int WEEKS = 12;

	/**
	 * No instances are made; only the static procedure is used.
	 */
	private DatabaseProcedures() {
	}

	/**
	 * processfilldeliveryaverage: fills the delivery averages of the plant (DELIVERYAVERAGE) anew: per product of a
	 * distribution point (PRODUCTLISTPERDISTRIBPOINT) of a customer of the plant's business units and per weekday
	 * (DAY_ID, 1 Monday ... 7 Sunday), the pieces delivered on its packing notes of the last twelve weeks, the number
	 * of those deliveries and their average; the count is logged in the job part.
	 */
	public static void fillDeliveryAverage(Connection con, long absLogProcessJobPartID, long plantID, long systemUserID) throws SQLException, ServerArchipelException {
		PreparedStatement stmt = null;
		int filled;
		try {
			stmt = con.prepareStatement("delete from DELIVERYAVERAGE where PLANT_ID = ?");
			stmt.setLong(1, plantID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable is reused, since finally only
			// closes the last statement held in stmt.
			DbUtils.close(stmt);
			// DELIVERIES counts distinct delivery dates, and the date filter drops NULL dates, so
			// every group has at least one and the division never divides by zero; for example, 30
			// pieces over three Mondays gives an average of 10.
			// PDDeliveryHistory.SAME_SIZE_AND_FINISHING is spliced into the PACKINGNOTELINE join,
			// so any ? in it would shift the four indexes below.
			stmt = con.prepareStatement("insert into DELIVERYAVERAGE (DELIVERYAVERAGE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, PLANT_ID, TOTALDELIVERED, DELIVERIES,"
					+ " AVERAGE, SYSTEMUSER_ID, TIMESTAMP) select DELIVERYAVERAGE_SEQ.nextval, A.PRODUCTLISTPERDISTRIBPOINT_ID, A.DAY_ID, ?, A.TOTALDELIVERED,"
					+ " A.DELIVERIES, A.TOTALDELIVERED / A.DELIVERIES, ?, CURRENT_TIMESTAMP from ("
					+ "select PD.PRODUCTLISTPERDISTRIBPOINT_ID, extract(ISO_DAY_OF_WEEK from N.DELIVERYDATE) DAY_ID, sum(L.DELIVEREDAMOUNT) TOTALDELIVERED,"
					+ " count(distinct N.DELIVERYDATE) DELIVERIES from PRODUCTLISTPERDISTRIBPOINT PD join PACKINGNOTE N on N.DISTRIBUTIONPOINT_ID = PD.DISTRIBUTIONPOINT_ID"
					+ " join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID and L.PRODUCT_ID = PD.PRODUCT_ID" + PDDeliveryHistory.SAME_SIZE_AND_FINISHING
					+ " join CUSTOMER C on C.CUSTOMER_ID = N.CUSTOMER_ID join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
					+ " where B.PLANT_ID = ? and N.DELIVERYDATE >= ? group by PD.PRODUCTLISTPERDISTRIBPOINT_ID, extract(ISO_DAY_OF_WEEK from N.DELIVERYDATE)) A");
			stmt.setLong(1, plantID);
			stmt.setLong(2, systemUserID);
			stmt.setLong(3, plantID);
			// The cut-off is twelve weeks back from today's truncated date: -7 * 12 = -84 days.
			stmt.setDate(4, ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -7 * WEEKS));
			filled = stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
		// Logged only when the insert succeeded; an exception above leaves the method before
		// filled is used.
		Main.getBean(LogProcessJob.class).writeAbsProcessLogLineToDB(absLogProcessJobPartID, filled + " delivery averages filled", 1);
	}
}
