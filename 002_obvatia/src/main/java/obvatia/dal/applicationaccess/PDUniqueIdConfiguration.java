/*
 * Loads unique-id configurations by id or by criteria and lists the distinct id lengths for a
 * plant's business units, but never writes one. Unlike the table-based delegates it writes its own
 * SQL. One SELECT string serves both LOAD and getCollection, and read fills an object from the
 * fixed positions of that column list. getDBColumnByProperty turns the criteria's property names
 * into the columns getCollection filters on.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The unique item id configurations (table UNIQUEIDCONFIGURATION): per business unit and package type, the
 * length, format and range of the ids, whether it is the primary id and whether ids are generated from it.
 */
@Repository
public class PDUniqueIdConfiguration extends PersistenceDelegate<UniqueIdConfiguration> {

	private static final String SELECT = "select UNIQUEIDCONFIGURATION_ID, IDLENGTH, IDFORMAT, MINIMUMRANGE, MAXIMUMRANGE, SYSTEMUSER_ID, "
			+ "TIMESTAMP from UNIQUEIDCONFIGURATION";

	public PDUniqueIdConfiguration() {
		// LOAD is the statement loadInfo is handed: SELECT narrowed to one id.
		LOAD = SELECT + " where UNIQUEIDCONFIGURATION_ID = ?";
	}

	private static void read(ResultSet rs, UniqueIdConfiguration po) throws SQLException {
		// Positions 2 to 7 follow SELECT's column list; position 1, the id, is set by whoever
		// creates the object. Adding a column to SELECT means updating these numbers.
		po.setLength(rs.getInt(2));
		po.setFormat(rs.getInt(3));
		// The range bounds are read as text, not numbers.
		po.setMinimumRange(rs.getString(4));
		po.setMaximumRange(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueIdConfiguration po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying NO_DATA_FOUND instead of
			// leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The configurations that meet the criteria (on packageType, businessUnit, primaryID, generateIDCodes), by length. */
	@Override
	public ArrayList<UniqueIdConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Rows come ordered by IDLENGTH; each is built from its id in column 1, filled by read and
		// flagged 'X'.
		return selectObjects(SELECT, sc, "IDLENGTH", rs -> {
			UniqueIdConfiguration po = new UniqueIdConfiguration(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "packageType":
			return "PACKAGETYPE";
		case "primaryID":
			return "PRIMARYID";
		case "generateIDCodes":
			return "GENERATEIDCODES";
		default:
			// Any other property is passed through unchanged as the column name, so a criterion
			// can name a column directly.
			return property;
		}
	}

	/** The configurations are kept outside this program: nothing in it inserts or updates one. */
	@Override
	public long create(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("create UniqueIdConfiguration");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store UniqueIdConfiguration");
	}

	/** The distinct id lengths configured for the plant's business units and the package type, shortest first. */
	public ArrayList<Integer> getAllDistinctIDLengths(long plantID, int packageType) throws ServerArchipelException {
		// The plant is reached through BUSINESSUNIT, and distinct gives each length once. The
		// parameters bind in order: package type first, then plant.
		return queryObjects("select distinct IDLENGTH from UNIQUEIDCONFIGURATION where PACKAGETYPE = ? "
				+ "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by IDLENGTH", rs -> rs.getInt(1),
				packageType, plantID);
	}
}
