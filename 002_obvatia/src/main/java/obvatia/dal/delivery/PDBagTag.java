/*
 * Maps BAGTAG rows to BagTag objects through one column list, COLUMNS, which setStatements, read,
 * bindFields and getCollection all follow. create binds a new ID as parameter 1 and the columns
 * from 2 on. store binds the columns from 1 and the ID at 7, so the update statement must put the
 * ID in its where last. Beyond the generic calls, it finds the route control of a tag's stop and
 * sets the tag's SORTED flag.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.Route;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The bag tags (BAGTAG): a customer's bag of a distribution point, planned to go back on a stop of a route on a
 * delivery date, and marked sorted (SORTED) once its soil count is complete.
 */
@Repository
public class PDBagTag extends PersistenceDelegate<BagTag> implements IPDBagTag {

	/**
	 * The order here is the order that bindFields binds and that read reads from column 2 on, so
	 * the three must change together.
	 */
	private static final String COLUMNS = "DISTRIBUTIONPOINT_ID, PLANNEDDELIVERYDATE, ROUTE_ID, STOP_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBagTag() {
		setStatements("BAGTAG", COLUMNS);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only STOP is mapped, and case is ignored. Any other property name is used as the column
		// name itself, so it has to name a BAGTAG column.
		if ("STOP".equalsIgnoreCase(property)) {
			return "STOP_ID";
		}
		return property;
	}

	/**
	 * Expects BAGTAG_ID at column 1, followed by COLUMNS in order, which is what the select in
	 * getCollection gives.
	 */
	private static void read(ResultSet rs, BagTag bagTag) throws SQLException {
		bagTag.setID(rs.getLong(1));
		long distributionPointID = rs.getLong(2);
		// wasNull after getLong keeps a NULL distribution point, route or stop as null, rather
		// than an object of ID 0.
		bagTag.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		bagTag.setPlannedDeliveryDate(rs.getDate(3));
		long routeID = rs.getLong(4);
		bagTag.setRoute(rs.wasNull() ? null : new Route(routeID));
		long stopID = rs.getLong(5);
		bagTag.setStop(rs.wasNull() ? null : new Stop(stopID));
		bagTag.setSystemUserID(rs.getLong(6));
		bagTag.setTimestamp(rs.getTimestamp(7));
	}

	/** Binds the columns from the index on, in the order of COLUMNS. */
	private static void bindFields(PreparedStatement stmt, int index, BagTag bagTag, long sysUserID) throws SQLException {
		if (bagTag.getDistributionPoint() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, bagTag.getDistributionPoint().getID());
		}
		stmt.setDate(index++, bagTag.getPlannedDeliveryDate());
		if (bagTag.getRoute() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, bagTag.getRoute().getID());
		}
		if (bagTag.getStop() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, bagTag.getStop().getID());
		}
		stmt.setLong(index++, sysUserID);
		// The timestamp is the moment of binding, not the tag's own timestamp, and index is not
		// advanced after it. From index 2 (create) the timestamp lands on 7, and from index 1
		// (store) it lands on 6.
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(PreparedStatement stmt, BagTag bagTag, long sysUserID) throws Exception {
		// The next ID is taken on the transaction's connection before binding, and the tag
		// receives it only after executeUpdate returns.
		long id = getTableNextID(Transaction.getConnection(), "BAGTAG");
		stmt.setLong(1, id);
		bindFields(stmt, 2, bagTag, sysUserID);
		stmt.executeUpdate();
		bagTag.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BagTag bagTag, long sysUserID) throws Exception {
		bindFields(stmt, 1, bagTag, sysUserID);
		// Parameter 7 is the ID in the update's where, since the six columns took parameters 1 to
		// 6.
		stmt.setLong(7, bagTag.getID());
		// An update of zero rows means no row has this ID, and it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BagTag bagTag) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, bagTag.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, bagTag);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The bag tags that meet the criteria (e.g. "STOP"). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList bagTags = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no conditions the where text is null and the whole table is read. Either way
			// the rows are ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select BAGTAG_ID, " + COLUMNS + " from BAGTAG" + (where != null ? " where " + where : "") + " order by BAGTAG_ID");
			doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BagTag bagTag = new BagTag();
				read(rs, bagTag);
				bagTags.add(bagTag);
			}
		} catch (SQLException e) {
			// In finally, the result set and statement are closed whatever the handler does. If it
			// returns, the tags read before the error are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return bagTags;
	}

	/** The route control of the stop that the bag tag is planned on; null when it is on none. */
	@Override
	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins the tag to its stop, so a tag without a stop, or an ID that does not exist,
			// finds no row.
			stmt = Transaction.getConnection().prepareStatement("select S.ROUTECONTROL_ID from BAGTAG B, STOP S where S.STOP_ID = B.STOP_ID and B.BAGTAG_ID = ?");
			stmt.setLong(1, bagTagID);
			rs = stmt.executeQuery();
			// getObject is checked because getLong returns 0 for NULL. A missing row and a stop
			// without a route control both lead to null.
			if (rs.next() && rs.getObject(1) != null) {
				return new RouteControl(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** Marks the bag tag sorted: its soil count is complete. */
	@Override
	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException {
		// SORTED takes the value 1 on the row with this ID.
		updateColumn("BAGTAG", "SORTED", bagTagID, Integer.valueOf(1));
	}
}
