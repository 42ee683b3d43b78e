/*
 * Keeps a customer's temporary delivery stops: periods in which a product, size and finishing
 * method at a distribution point is not delivered, with flags for whether the rent stops too.
 * create inserts one stop per standard delivery line; the insert's select copies the customer,
 * product, size, finishing method and distribution point from that line's rows. The other methods
 * count or expand rent stops over dates, add or drop one-day stops for a customer's closed day,
 * and find, remove or re-date stops that overlap a period.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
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
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The periods in which a customer's product is not delivered (table TEMPORARYDELIVERYSTOP, per product, size, finishing
 * method and distribution point, from its start date to its end date); with STOPRENT the rent stops too.
 */
@Repository
public class PDTemporaryDeliveryStop extends PersistenceDelegate<TemporaryDeliveryStop> implements IPDTemporaryDeliveryStop {

	public PDTemporaryDeliveryStop() {
		// These statements are the SQL that the PersistenceDelegate base runs for remove, load and
		// create. The parameter numbers in create and loadInfo must match them.
		REMOVE = "delete from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
		LOAD = "select TEMPORARYDELIVERYSTOP_ID, SYSTEMUSER_ID, TIMESTAMP from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
		// Because the key columns are copied from the standard delivery line, an id matching no
		// line inserts no row.
		CREATE = "insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DISTRIBUTIONPOINT_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, STOPRENT, STOPRENTWEEK, STOPRENTYEARWEEK,"
				+ " SYSTEMUSER_ID, TIMESTAMP) select ?, PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, SD.DISTRIBUTIONPOINT_ID,"
				+ " SDL.STANDARDDELIVERYLINE_ID, ?, ?, ?, ?, ?, ?, ? from STANDARDDELIVERYLINE SDL"
				+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
				+ " join STANDARDDELIVERY SD on SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID where SDL.STANDARDDELIVERYLINE_ID = ?";
	}

	@Override
	/** The stop of the standard delivery line, for the customer, product, size, finishing method and distribution point of the line. */
	public long create(PreparedStatement stmt, TemporaryDeliveryStop temporaryDeliveryStop, long sysUserID) throws Exception {
		// The id is taken from getTableNextID before the insert, bound as the first parameter, and
		// returned.
		long id = getTableNextID(Transaction.getConnection(), "TEMPORARYDELIVERYSTOP");
		stmt.setLong(1, id);
		stmt.setDate(2, temporaryDeliveryStop.getStartDate());
		stmt.setDate(3, temporaryDeliveryStop.getEndDate());
		// The three rent flags are stored as Y or N. loadAllForStandardDeliveryLine reads anything
		// other than Y as false.
		stmt.setString(4, temporaryDeliveryStop.isTempStopRentForDate() ? "Y" : "N");
		stmt.setString(5, temporaryDeliveryStop.isTempRentStopWeek() ? "Y" : "N");
		stmt.setString(6, temporaryDeliveryStop.isTempRentStopYearWeek() ? "Y" : "N");
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		// The line id fills the ninth placeholder, the where clause of the select that supplies
		// the copied columns.
		stmt.setLong(9, temporaryDeliveryStop.getStandardDeliveryLine().getID());
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TemporaryDeliveryStop temporaryDeliveryStop, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDTemporaryDeliveryStop.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TemporaryDeliveryStop temporaryDeliveryStop) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, temporaryDeliveryStop.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException carrying the NO_DATA_FOUND code for the
			// caller's handler. Only the user and timestamp are loaded here.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			temporaryDeliveryStop.setSystemUserID(rs.getLong(2));
			temporaryDeliveryStop.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDTemporaryDeliveryStop.getCollection");
	}

	/** Whether a stop of the product's rent (at the distribution point, any when -1) covers the date. */
	public boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date date)
			throws ServerArchipelException {
		String sql = "select count(*) from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?"
				+ " and STOPRENT = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)";
		// With -1 the distribution point is left out of the query, so a stop at any point counts.
		// The count (0 by default) is compared with 0.
		return (distributionPointID == -1 ? selectLong(sql, 0L, customerID, productID, sizeDefinitionID, finishingMethodID, "Y", date, date)
				: selectLong(sql + " and DISTRIBUTIONPOINT_ID = ?", 0L, customerID, productID, sizeDefinitionID, finishingMethodID, "Y", date, date, distributionPointID)) > 0;
	}

	/**
	 * The days (each as its date's string, yyyy-mm-dd) from start to end date that a stop of the product's rent at the
	 * distribution point covers, by date; a day covered by two stops comes twice.
	 */
	public ArrayList allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date startDate, Date endDate) throws ServerArchipelException {
		ArrayList<String> dates = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A stop overlaps the period when it starts on or before the period's end and either
			// has no end or ends on or after the period's start; endDate and startDate are bound
			// in that order below.
			stmt = Transaction.getConnection().prepareStatement("select STARTDATE, ENDDATE from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DISTRIBUTIONPOINT_ID = ? and STOPRENT = ? and STARTDATE <= ?"
					+ " and (ENDDATE is null or ENDDATE >= ?) order by STARTDATE");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setLong(5, distributionPointID);
			stmt.setString(6, "Y");
			stmt.setDate(7, endDate);
			stmt.setDate(8, startDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each stop is clipped to the period. For example, a stop from the 3rd with no
				// end, in a period from the 1st to the 10th, gives the 3rd to the 10th: eight
				// days.
				LocalDate day = rs.getDate(1).toLocalDate().isBefore(startDate.toLocalDate()) ? startDate.toLocalDate() : rs.getDate(1).toLocalDate();
				LocalDate last = rs.getDate(2) == null || rs.getDate(2).toLocalDate().isAfter(endDate.toLocalDate()) ? endDate.toLocalDate() : rs.getDate(2).toLocalDate();
				for (; !day.isAfter(last); day = day.plusDays(1)) {
					// Date.toString gives the yyyy-mm-dd form, which is what callers compare.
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

	/**
	 * A stop on the customer's closed day (a count of days since 1970-01-01) of each of its standard delivery lines; when the
	 * closed day is removed, the customer's stops of that one day go.
	 */
	public void createAutomaticTemporaryStopForCustomer(long customerID, int nonBusinessDay, boolean nonBusinessDayRemoved) throws ServerArchipelException {
		// nonBusinessDay is a day number from the epoch, and LocalDate.ofEpochDay turns it into
		// the date that the stop both starts and ends on.
		Date day = Date.valueOf(LocalDate.ofEpochDay(nonBusinessDay));
		if (nonBusinessDayRemoved) {
			// This removes every stop of the customer that starts and ends on that day, whichever
			// way it was created.
			update("delete from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = ? and STARTDATE = ? and ENDDATE = ?", customerID, day, day);
		} else {
			// Here ids come from TEMPORARYDELIVERYSTOP_SEQ rather than getTableNextID, and the
			// rent flags are left unset. One row is inserted for each of the customer's standard
			// delivery lines.
			update("insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DISTRIBUTIONPOINT_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP) select TEMPORARYDELIVERYSTOP_SEQ.NEXTVAL,"
					+ " PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, SD.DISTRIBUTIONPOINT_ID, SDL.STANDARDDELIVERYLINE_ID, ?, ?, ?, ?"
					+ " from STANDARDDELIVERYLINE SDL join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
					+ " join STANDARDDELIVERY SD on SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID where PLPC.CUSTOMER_ID = ?",
					day, day, getSysUserID(), new Timestamp(System.currentTimeMillis()), customerID);
		}
	}

	/** The ids of the stops of the customer's product, size and finishing method whose periods overlap the period. */
	public ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID, Date startDate, Date endDate) throws ServerArchipelException {
		// endDate bounds the start and startDate bounds the end, the same overlap test as the rent
		// lookups. Ids come back as Long, ordered by id.
		return queryObjects("select TEMPORARYDELIVERYSTOP_ID from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?) order by TEMPORARYDELIVERYSTOP_ID",
				rs -> Long.valueOf(rs.getLong(1)), customerID, productID, sizeID, fmID, endDate, startDate);
	}

	public void removeOverlappingTempStops(ArrayList overlappingTempDelStop_ids) throws ServerArchipelException {
		for (Object id : overlappingTempDelStop_ids) {
			// Each id goes through the base remove and its REMOVE statement, one at a time. The
			// list must hold Numbers.
			remove(((Number) id).longValue());
		}
	}

	/** The stops get the period. */
	public void updateOverlappingTempDelStops(ArrayList overlappingTempDelStop_ids, Date startDate, Date endDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update TEMPORARYDELIVERYSTOP set STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where TEMPORARYDELIVERYSTOP_ID = ?");
			// The one prepared statement is rebound and run for each id. Every stop gets the same
			// period, the current user and a fresh timestamp.
			for (Object id : overlappingTempDelStop_ids) {
				stmt.setDate(1, startDate);
				stmt.setDate(2, endDate);
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, ((Number) id).longValue());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The temporary delivery stops of the standard delivery line, by start date. */
	@Override
	public ArrayList<TemporaryDeliveryStop> loadAllForStandardDeliveryLine(StandardDeliveryLine sdl) throws ServerArchipelException {
		// Each stop is given the passed line object itself rather than a freshly loaded copy.
		return queryObjects("select TEMPORARYDELIVERYSTOP_ID, STARTDATE, ENDDATE, STOPRENT, STOPRENTWEEK, STOPRENTYEARWEEK,"
				+ " SYSTEMUSER_ID, TIMESTAMP from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? order by STARTDATE", rs -> {
			TemporaryDeliveryStop stop = new TemporaryDeliveryStop(rs.getLong(1));
			stop.setStandardDeliveryLine(sdl);
			stop.setStartDate(rs.getDate(2));
			stop.setEndDate(rs.getDate(3));
			stop.setTempStopRentForDate("Y".equals(rs.getString(4)));
			stop.setTempRentStopWeek("Y".equals(rs.getString(5)));
			stop.setTempRentStopYearWeek("Y".equals(rs.getString(6)));
			stop.setSystemUserID(rs.getLong(7));
			stop.setTimestamp(rs.getTimestamp(8));
			return stop;
		}, sdl.getID());
	}
}
