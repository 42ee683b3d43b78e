package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The size billing groups (SIZEBILLINGGROUP), one of them the standard group; a product group bills sizes in the
 * groups that SIZEBILLGROUPPERPRODGROUP gives it.
 */
@Repository
public class PDSizeBillingGroup extends PersistenceDelegate<SizeBillingGroup> implements IPDSizeBillingGroup {

	private static final String SELECT = "select SIZEBILLINGGROUP_ID, STANDARD, SYSTEMUSER_ID, TIMESTAMP from SIZEBILLINGGROUP";

	private static final String OF_PRODUCT_GROUP = "SIZEBILLINGGROUP_ID in (select SIZEBILLINGGROUP_ID from SIZEBILLGROUPPERPRODGROUP where PRODUCTGROUP_ID = ?)";

	public PDSizeBillingGroup() {
		CREATE = "insert into SIZEBILLINGGROUP (STANDARD, SYSTEMUSER_ID, TIMESTAMP, SIZEBILLINGGROUP_ID) values (" + getParams(4) + ")";
		STORE = "update SIZEBILLINGGROUP set STANDARD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEBILLINGGROUP_ID = ?";
		REMOVE = "delete from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ?";
		LOAD = SELECT + " where SIZEBILLINGGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ? for update";
	}

	private static void read(ResultSet rs, SizeBillingGroup po) throws SQLException {
		po.setStandard(rs.getInt(2) == 1);
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeBillingGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, SizeBillingGroup po, long sysUserID, boolean createOperation) throws Exception {
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "SIZEBILLINGGROUP") : po.getID();
		stmt.setInt(1, po.isStandard() ? 1 : 0);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, id);
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		po.setID(id);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SizeBillingGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SizeBillingGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The size billing groups that the criteria select, by id. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "SIZEBILLINGGROUP_ID", rs -> row(rs));
	}

	private static SizeBillingGroup row(ResultSet rs) throws SQLException {
		SizeBillingGroup po = new SizeBillingGroup(rs.getLong(1));
		read(rs, po);
		po.setDbFlag('X');
		return po;
	}

	/** The size billing groups that the product group has not been given yet. */
	@Override
	public List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException {
		return select("not " + OF_PRODUCT_GROUP, productGroupID);
	}

	/** The size billing groups that the product group has (SIZEBILLGROUPPERPRODGROUP). */
	@Override
	public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException {
		return select(OF_PRODUCT_GROUP, productGroupID);
	}

	/** The standard size billing group; null when none is. */
	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
		List<SizeBillingGroup> groups = select("STANDARD = 1");
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** Whether a product group or a size bills in the group (SIZEBILLGROUPPERPRODGROUP). */
	@Override
	public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException {
		return selectValue("select 1 from SIZEBILLGROUPPERPRODGROUP where SIZEBILLINGGROUP_ID = ?", sizeBillingGroupID) != null;
	}

	/** Whether a size of the product group bills in the group (SIZEBILLGROUPPERPRODGROUP with a size). */
	@Override
	public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID) throws ServerArchipelException {
		return selectValue("select 1 from SIZEBILLGROUPPERPRODGROUP where SIZEBILLINGGROUP_ID = ? and PRODUCTGROUP_ID = ? and SIZEDEFINITION_ID is not null",
				sizeBillingGroupID, productGroupID) != null;
	}

	/** The size billing groups that meet the condition, by id, its values bound in their order. */
	private ArrayList<SizeBillingGroup> select(String condition, Object... values) throws ServerArchipelException {
		ArrayList<SizeBillingGroup> groups = new ArrayList<SizeBillingGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SELECT + " where " + condition + " order by SIZEBILLINGGROUP_ID", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				groups.add(row(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return groups;
	}
}
