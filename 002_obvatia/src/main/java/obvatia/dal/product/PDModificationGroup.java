/*
 * Supports only loading of modification groups. The generic load reads the group's user and
 * timestamp, and loadDetails then fills in its modifications through the modification delegate.
 * Creating, storing and listing groups throw UnsupportedOperationException.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.ModificationGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The modification groups (MODIFICATIONGROUP), each with the modifications it gathers (MODIFICATIONSPERGROUP). */
@Repository
public class PDModificationGroup extends PersistenceDelegate<ModificationGroup> implements IPDModificationGroup {

	/**
	 * The delegate that loadDetails asks for the group's modifications.
	 */
	private IPDModification pdModification;

	public PDModificationGroup() {
		// Only SYSTEMUSER_ID and TIMESTAMP are selected, as the first and second columns that
		// loadInfo reads.
		LOAD = "select SYSTEMUSER_ID, TIMESTAMP from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDModificationGroup.create");
	}

	@Override
	public void store(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDModificationGroup.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ModificationGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// When no row exists for the id, the load fails with NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(1));
			po.setTimestamp(rs.getTimestamp(2));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The group's modifications, by code. */
	@Override
	public void loadDetails(ModificationGroup po) throws ServerArchipelException {
		// The list replaces whatever modifications the object held, sorted by code as
		// getModificationsOfGroup returns it.
		po.setModifications(pdModification.getModificationsOfGroup(po.getID()));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDModificationGroup.getCollection");
	}
}
