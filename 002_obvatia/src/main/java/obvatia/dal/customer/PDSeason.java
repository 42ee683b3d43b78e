/*
 * Maps seasons, each pointing at a season type, and attaches its ordered weeks every time a season
 * row is read. The weeks come from a static helper that the standard delivery line table also
 * calls when a line names a season, so it throws SQLException rather than handling it. Seasons for
 * a customer's product, size and finishing method are found through the season type of the
 * matching product-list lines, with optional filters on size and on lines valid today; the shorter
 * overloads fix those filters.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The seasons (SEASON), each of a season type and loaded with its weeks (SEASONWEEK); the seasons of a customer's product, size and finishing method are
 * those of the season type of its product list line.
 */
@Repository
public class PDSeason extends PDTable<Season> implements IPDSeason {

	public PDSeason() {
		super("SEASON", "SEASON_ID", "SEASONTYPE_ID");
	}

	@Override
	protected Season newRow(long id) {
		return new Season(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Season po) throws SQLException {
		long id = rs.getLong(index++);
		// wasNull is asked right after getLong, since getLong returns 0 for a NULL season type; a
		// NULL leaves the season without a type.
		po.setSeasonType(rs.wasNull() ? null : new SeasonType(id));
		// Each season read runs one more query for its weeks, so a list of n seasons costs n extra
		// queries; the id used is the one the season was created with.
		po.setAllWeeks(loadWeeks(po.getID()));
		return index;
	}

	/** The season's weeks (SEASONWEEK), by their number. */
	static ArrayList<SeasonWeek> loadWeeks(long seasonID) throws SQLException {
		ArrayList<SeasonWeek> weeks = new ArrayList<SeasonWeek>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Weeks come back by ascending WEEKNUMBER, so setAllWeeks receives them in that order.
			stmt = prepare("select SEASONWEEK_ID, WEEKNUMBER from SEASONWEEK where SEASON_ID = ? order by WEEKNUMBER", Long.valueOf(seasonID));
			rs = stmt.executeQuery();
			while (rs.next()) {
				SeasonWeek week = new SeasonWeek(rs.getLong(1));
				week.setWeekNumber(rs.getInt(2));
				weeks.add(week);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return weeks;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Season po) throws SQLException {
		setID(stmt, index++, po.getSeasonType());
		return index;
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// Without onlyActive every product-list line counts, and the size is always matched.
		return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, false, true);
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean onlyActive) throws ServerArchipelException {
		return getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, onlyActive, true);
	}

	/** With onlyActive only product list lines valid today count; without checkSize the line of any size. */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean onlyActive, boolean checkSize) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Season> al = new ArrayList<Season>();
		try {
			// Placeholders are added only for the filters that are on, and the binding below
			// follows the same order: customer, product, finishing method, then the size if
			// checkSize, then today twice if onlyActive.
			stmt = Transaction.getConnection().prepareStatement(select + " where SEASONTYPE_ID in (select PLPC.SEASONTYPE_ID from PRODUCTLISTPERCUSTOMER PLPC"
					+ " where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.FINISHINGMETHOD_ID = ?" + (checkSize ? " and PLPC.SIZEDEFINITION_ID = ?" : "")
					+ (onlyActive ? " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)" : "") + ")"
					+ " order by SEASON_ID");
			// Example: checkSize false and onlyActive true binds customer, product and finishing
			// method at 1 to 3 and today at 4 and 5; a line whose DATEINACTIVE is today still
			// counts since the test is >=.
			Date today = new Date(System.currentTimeMillis());
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			if (checkSize) {
				stmt.setLong(index++, sizeID);
			}
			if (onlyActive) {
				stmt.setDate(index++, today);
				stmt.setDate(index++, today);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The seasons of the season type. */
	public ArrayList loadAll(long seasonTypeID) throws ServerArchipelException {
		// readRow also loads each season's weeks, as readColumns does for every row.
		return queryObjects(select + " where SEASONTYPE_ID = ? order by SEASON_ID", rs -> readRow(rs), seasonTypeID);
	}
}
