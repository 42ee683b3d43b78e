/*
 * Maps SIZEBILLINGGROUP rows through PDTable, with the STANDARD flag as the only extra column. It
 * answers which groups a product group has or lacks and whether a group is in use. Membership
 * comes from SIZEBILLGROUPPERPRODGROUP through one shared subquery, so the "has" and "available"
 * lists are built as opposites of the same condition.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The size billing groups (SIZEBILLINGGROUP), one of them the standard group; a product group bills sizes in the
 * groups that SIZEBILLGROUPPERPRODGROUP gives it.
 */
@Repository
public class PDSizeBillingGroup extends PDTable<SizeBillingGroup> implements IPDSizeBillingGroup {

	/**
	 * A group belongs to a product group when any row links them, whether or not that row names a
	 * size.
	 */
	private static final String OF_PRODUCT_GROUP = "SIZEBILLINGGROUP_ID in (select SIZEBILLINGGROUP_ID from SIZEBILLGROUPPERPRODGROUP where PRODUCTGROUP_ID = ?)";

	public PDSizeBillingGroup() {
		super("SIZEBILLINGGROUP", "SIZEBILLINGGROUP_ID", "STANDARD");
	}

	@Override
	protected SizeBillingGroup newRow(long id) {
		return new SizeBillingGroup(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SizeBillingGroup group) throws SQLException {
		// Only 1 counts as standard, and the flag is written back as 1 or 0.
		group.setStandard(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SizeBillingGroup group) throws SQLException {
		stmt.setInt(index++, group.isStandard() ? 1 : 0);
		return index;
	}

	/** The size billing groups that the product group has not been given yet. */
	@Override
	public List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException {
		// Putting "not" in front of the shared condition gives the groups with no link row for the
		// product group.
		return selectInOrder("not " + OF_PRODUCT_GROUP, productGroupID);
	}

	/** The size billing groups that the product group has (SIZEBILLGROUPPERPRODGROUP). */
	@Override
	public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException {
		return selectInOrder(OF_PRODUCT_GROUP, productGroupID);
	}

	/** The standard size billing group; null when none is. */
	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
		List<SizeBillingGroup> groups = selectInOrder("STANDARD = ?", 1);
		// When several groups are STANDARD, the first one that selectInOrder returns is taken.
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** Whether a product group or a size bills in the group (SIZEBILLGROUPPERPRODGROUP). */
	@Override
	public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException {
		// Any link row counts, with or without a size. The check relies on selectValue giving null
		// when no row matches.
		return selectValue("select 1 from SIZEBILLGROUPPERPRODGROUP where SIZEBILLINGGROUP_ID = ?", sizeBillingGroupID) != null;
	}

	/** Whether a size of the product group bills in the group (SIZEBILLGROUPPERPRODGROUP with a size). */
	@Override
	public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID) throws ServerArchipelException {
		// Rows without a size are the product group's own group assignments, so they do not count
		// here.
		return selectValue("select 1 from SIZEBILLGROUPPERPRODGROUP where SIZEBILLINGGROUP_ID = ? and PRODUCTGROUP_ID = ? and SIZEDEFINITION_ID is not null",
				sizeBillingGroupID, productGroupID) != null;
	}
}
