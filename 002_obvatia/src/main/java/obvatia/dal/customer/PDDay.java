/*
 * Persists the DAY table of week days through the generic persistence delegate, whose constructor
 * gets the insert, update, select and delete statements. create, store and loadInfo bind those
 * statements' parameters in placeholder order. getCollection builds its own query from selection
 * criteria and always sorts by DAY_ID. The two plant lookups first collect day numbers from
 * another table, then read those days through getCollection.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Day;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The DAY rows: the days of the week, the id being the number of the day in the week. The table's name is
 * quoted, since DAY is a word of the SQL language.
 */
@Repository
public class PDDay extends PersistenceDelegate<Day> implements IPDDay {

	public PDDay() {
		super("insert into \"DAY\" (DAY_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?)",
				"update \"DAY\" set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DAY_ID = ?",
				"select DAY_ID from \"DAY\" where DAY_ID = ?",
				"delete from \"DAY\" where DAY_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, Day day, long sysUserID) throws Exception {
		// The day's own id becomes DAY_ID and no new id is generated, so create returns the id the
		// caller gave.
		stmt.setLong(1, day.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return day.getID();
	}

	@Override
	public void store(PreparedStatement stmt, Day day, long sysUserID) throws Exception {
		// Bound in the update's placeholder order: user, then timestamp, then the id of the where
		// clause.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, day.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Day day) throws Exception {
		stmt.setLong(1, day.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// Only whether the row exists is checked; a missing day raises an SQLException
			// carrying ExceptionHandlerServer.NO_DATA_FOUND as its error code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The days that the criteria select, in the order of the week. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select DAY_ID from \"DAY\"" + (where != null ? " where " + where : "") + " order by DAY_ID");
			// Values are bound only when a where clause was built, so the bound values match the
			// placeholders in the query.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(new Day(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	@Override
	public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {
		return getCollection(null);
	}

	@Override
	/** The days of the week on which the plant has operating hours (PLANTOPERATINGHOURS), in the order of the week. */
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
		ArrayList<Object> ids = selectColumn("select DAY_ID from PLANTOPERATINGHOURS where PLANT_ID = ?", plantID);
		// With no operating hours, no IN condition is built and no query runs. A day listed in
		// several rows still comes back once, since the days are read from DAY by id.
		if (ids.isEmpty()) {
			return new ArrayList<Day>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DAY_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	/** The days of the week on which a route of one of the plant's business units drives, in the order of the week. */
	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {
		ArrayList<Object> ids = selectColumn("select distinct R.DAYOFWEEK from ROUTE R, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = R.BUSINESSUNIT_ID and BU.PLANT_ID = ?"
				+ " and R.DAYOFWEEK is not null", plantID);
		// Routes without a DAYOFWEEK are left out by the query, so every id is a day number;
		// finding none gives an empty list without querying DAY.
		if (ids.isEmpty()) {
			return new ArrayList<Day>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DAY_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return getCollection(sc);
	}
}
