/*
 * Reads SIZEBILLGROUPPERPRODGROUP rows into SizeBillGroupPerProdGroup objects. The single-row
 * load, the criteria query and the per-product-group list all share one private reader. create and
 * store throw, so this delegate never writes. Each row carries only its billing group's id, and
 * the group itself is not loaded.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The size billing groups of a product group with their surcharge (SIZEBILLGROUPPERPRODGROUP rows of the product group
 * without a size; a row with a size tells the group that size is billed in). Rows are written where sizes get their
 * group (PDProductSize); nothing creates one through this delegate.
 */
@Repository
public class PDSizeBillGroupPerProdGroup extends PersistenceDelegate<SizeBillGroupPerProdGroup> implements IPDSizeBillGroupPerProdGroup {

	/**
	 * The column order here fixes the indexes that read uses: 1 id, 2 billing group, 3 surcharge,
	 * 4 user, 5 timestamp.
	 */
	private static final String SELECT = "select SIZEBILLGROUPPERPRODGROUP_ID, SIZEBILLINGGROUP_ID, SURCHARGEPERCENTAGE, SYSTEMUSER_ID, TIMESTAMP"
			+ " from SIZEBILLGROUPPERPRODGROUP";

	public PDSizeBillGroupPerProdGroup() {
		// LOAD reuses SELECT, so loadInfo and read agree on column positions.
		LOAD = SELECT + " where SIZEBILLGROUPPERPRODGROUP_ID = ?";
	}

	private static SizeBillGroupPerProdGroup read(ResultSet rs) throws SQLException {
		SizeBillGroupPerProdGroup po = new SizeBillGroupPerProdGroup(rs.getLong(1));
		// Only the id is set on the billing group, so a caller that needs its standard flag must
		// load it separately.
		po.setSizeBillingGroup(new SizeBillingGroup(rs.getLong(2)));
		po.setSurchargePercentage(rs.getDouble(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		// Sets 'X', the same flag that every reader in this package sets on objects it builds from
		// a query.
		po.setDbFlag('X');
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeBillGroupPerProdGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing id raises an SQLException with NO_DATA_FOUND as its vendor code,
				// instead of leaving po half-filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reads into a fresh object and copies the fields onto po, so the caller keeps its own
			// instance. The 'X' flag set by read is not copied.
			SizeBillGroupPerProdGroup row = read(rs);
			po.setSizeBillingGroup(row.getSizeBillingGroup());
			po.setSurchargePercentage(row.getSurchargePercentage());
			po.setSystemUserID(row.getSystemUserID());
			po.setTimestamp(row.getTimestamp());
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, SizeBillGroupPerProdGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSizeBillGroupPerProdGroup.create");
	}

	@Override
	public void store(PreparedStatement stmt, SizeBillGroupPerProdGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSizeBillGroupPerProdGroup.store");
	}

	/** The rows that the criteria select, by id. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "SIZEBILLGROUPPERPRODGROUP_ID", PDSizeBillGroupPerProdGroup::read);
	}

	/** The size billing groups of the product group (ContractService passes the product group), with their surcharge, by id. */
	@Override
	public ArrayList<SizeBillGroupPerProdGroup> loadAll(long productGroupID) throws ServerArchipelException {
		// Only rows without SIZEDEFINITION_ID count, because a row with a size tells which group
		// that size bills in. For example, a product group with one group-wide row and two size
		// rows gives a one-element list.
		return queryObjects(SELECT + " where PRODUCTGROUP_ID = ? and SIZEDEFINITION_ID is null order by SIZEBILLGROUPPERPRODGROUP_ID", rs -> read(rs),
				productGroupID);
	}
}
