/*
 * Loads treatment check schemes in two steps. getCollection selects only the ids that match the
 * criteria and builds bare schemes. loadInfo then fills one scheme's system user and timestamp
 * from a prepared statement passed in. Creating and storing throw.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The TREATMENTCHECKSCHEME rows: the treatment check schemes, active or not (ACTIVE_YN, the property that
 * the product-list screens' combos select by).
 */
@Repository
public class PDTreatmentCheckScheme extends PersistenceDelegate<TreatmentCheckScheme> implements IPDTreatmentCheckScheme {

	/**
	 * loadInfo reads positions 3 and 4 as SYSTEMUSER_ID and TIMESTAMP, so the order of this column
	 * list must stay in step with those indexes. ACTIVE_YN is never read in this class.
	 */
	public PDTreatmentCheckScheme() {
		setStatements("TREATMENTCHECKSCHEME", "ACTIVE_YN, SYSTEMUSER_ID, TIMESTAMP");
	}

	/** No file creates a scheme. */
	@Override
	public long create(PreparedStatement stmt, TreatmentCheckScheme scheme, long sysUserID) {
		throw new UnsupportedOperationException("PDTreatmentCheckScheme.create");
	}

	/** No file stores a scheme. */
	@Override
	public void store(PreparedStatement stmt, TreatmentCheckScheme scheme, long sysUserID) {
		throw new UnsupportedOperationException("PDTreatmentCheckScheme.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentCheckScheme scheme) throws Exception {
		// The scheme id is the statement's only bound parameter.
		stmt.setLong(1, scheme.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row raises an SQLException whose vendor code is NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			scheme.setSystemUserID(rs.getLong(3));
			scheme.setTimestamp(rs.getTimestamp(4));
		} finally {
			// Only the result set is closed here; the statement passed in is left open.
			DbUtils.close(rs);
		}
	}

	/** The schemes that the criteria select, by id. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<TreatmentCheckScheme> al = new ArrayList<TreatmentCheckScheme>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where clause means no criteria, so every scheme is selected and no variables
			// are bound.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT TREATMENTCHECKSCHEME_ID FROM TREATMENTCHECKSCHEME"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY TREATMENTCHECKSCHEME_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the id is set here; the system user and timestamp come from loadInfo.
				al.add(new TreatmentCheckScheme(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
